package atg.svc.agent.ui;

import atg.core.net.URLUtils;
import atg.core.util.StringUtils;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.nucleus.Nucleus;
import atg.nucleus.logging.ApplicationLogging;
import atg.nucleus.logging.ClassLoggingFactory;
import atg.repository.RepositoryItem;
import atg.service.perfmonitor.PerfStackMismatchException;
import atg.service.perfmonitor.PerformanceMonitor;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.ServletUtil;
import atg.servlet.jsp.ContainerJspException;
import atg.svc.framework.CurrentPanelStacks;
import atg.svc.framework.Framework;
import atg.svc.framework.repository.beans.CellInstance;
import atg.svc.framework.repository.beans.FrameworkInstance;
import atg.svc.framework.repository.beans.PanelDefinition;
import atg.svc.framework.repository.beans.PanelDefinitionHome;
import atg.svc.framework.repository.beans.PanelInstance;
import atg.svc.framework.repository.beans.PanelStackDefinition;
import atg.svc.framework.repository.beans.PanelStackDefinitionHome;
import atg.svc.framework.repository.beans.PanelStackInstance;
import atg.svc.framework.repository.beans.PanelTargetElement;
import atg.svc.framework.repository.beans.ServiceFrameworkXMLHomes;
import atg.svc.framework.repository.beans.TabDefinition;
import atg.svc.framework.repository.beans.TabDefinitionHome;
import atg.svc.framework.repository.beans.TabInstance;
import atg.svc.framework.repository.beans.TemplateDefinition;
import atg.svc.repository.service.exception.ObjectNotFoundException;
import atg.svc.ticketing.TicketHolder;
import atg.userprofiling.Profile;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.ejb.FinderException;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.transaction.TransactionManager;

/**
 * <p>The <code>FrameworkServlet</code> class is responsible for rendering the 
 * workspace.</p>
 *
 */
public class FrameworkServlet
  extends HttpServlet
{
  //---------------------------------------
  /**
   * <code>PERFMON_FRAMEWORK_PANELS</code>
   */
  private static final String PERFMON_FRAMEWORK_PANELS = "Framework Panels";
  //---------------------------------------
  /**
   * CVS Version Information
   */
  public static String CLASS_VERSION = "$Id: //application/service/version/11.2/framework/Agent/src/classes/atg/svc/agent/ui/FrameworkServlet.java#5 $$Change: 1192807 $";
  //---------------------------------------
  private static final long serialVersionUID = -7905077751268151176L;
  //---------------------------------------
  /**
   * Logger
   */
  private static ApplicationLogging mLogger = ClassLoggingFactory.getFactory().getLoggerForClass(FrameworkServlet.class);
  /**
   * Separator for individual responses that are written to the response stream.
   */
  public static final String ELEMENT_SEPARATOR               = "<701cf83a4e9f>";
  /**
   * Represents the start of a div s
   */
  public static final String DIV_OPEN                        = "<div ";
  /**
   * Represents the style method therefore
   * style="display:none;"
   */
  public static final String STYLE                           = " style=\"";
  /**
   * The actually setting of the style to
   * display:none;
   */
  public static final String DISPLAY_NONE                    = "display:none;";
  /**
   * Closing style tag " and begining div
   */
  public static final String CLOSE                           = "\" ";
  /**
   * Content that opens an div (a close)
   */
  public static final String CONTENT_CLOSE = ">";
  public static final String OUTPUT_MODE_APPEND              = "append";
  public static final String OUTPUT_MODE_OVERWRITE           = "overwrite";
  public static final String OUTPUT_TYPE_JAVASCRIPT          = "javascript";
  
  public static final String DIV_CLOSE = "</div>";

  /**
   * <p>Overrides HttpServlet#doGet(HttpServletRequest,HttpServletResponse)</p> 
   */
  @Override
  protected void doGet(HttpServletRequest pRequest, HttpServletResponse pResponse)
    throws ServletException, IOException
  {
    handleRequest(pRequest, pResponse);
  }
  
  /**
   * <p>Overrides HttpServlet#doPost(HttpServletRequest,HttpServletResponse)</p> 
   */
  @Override
  protected void doPost(HttpServletRequest pRequest, HttpServletResponse pResponse)
    throws ServletException, IOException
  {
    handleRequest(pRequest, pResponse);
  }
  
  /**
   * Renders the workspace update as a sequence of framed elements in this order: panel unloads,
   * tab change and tab content, panel stacks, global tabs, individual panels, then dynamic
   * includes.
   */
  protected void handleRequest(HttpServletRequest originalRequest, HttpServletResponse originalResponse) 
    throws IOException
  {
    
    DynamoHttpServletRequest request = ServletUtil.getDynamoRequest(originalRequest);
    DynamoHttpServletResponse response = ServletUtil.getDynamoResponse(originalRequest, originalResponse);
    
    TransactionManager tm = (TransactionManager)request.resolveName("/atg/dynamo/transaction/TransactionManager");
    TransactionDemarcation td = new TransactionDemarcation();
	    
    PrintWriter out = null;
    boolean rollback = false;
    try 
    {
      // Get the PrintWriter object to use to print the HTML page
      try {
        out = response.getWriter();
      }
      catch (IllegalStateException ex) {
        // getOuputStream() was already called, so simply wrap the response
        // output stream in a PrintWriter
        OutputStream outStream = response.getOutputStream();
        out = new PrintWriter(new OutputStreamWriter(outStream, "UTF-8"));
      }
      
      // Without a TransactionManager the page renders outside a transaction.
      if (tm != null) {
        td.begin(tm, TransactionDemarcation.REQUIRED);
      }
      
      response.setContentType("text/html; charset=UTF-8");
      response.setHeader("Pragma", "no-cache");
      response.setHeader("Cache-Control", "no-cache");
      response.setDateHeader("Expires", 0);
      response.setDateHeader("Date", System.currentTimeMillis());

      Framework framework = (Framework)request.getAttribute("framework");

      FrameworkInstance frameworkInstance = framework.getFrameworkInstance();
      CurrentPanelStacks currentPanelStacks = framework.getCurrentPanelStacks();
      Map<String, PanelStackInstance> panelStackInstances = framework.getPanelStackInstances();

      Set<String> finalPanelIds = framework.getFinalPanelIds();
      Map<String, TabInstance> tabInstances = framework.getTabInstances();
      
      // Begin framework render
      // --------------------------------------------------------
      // Unload all panels from the workspace before rendering any content.
      if (!finalPanelIds.isEmpty()) {
        outputContentStart(out, null, false);

        Iterator unloadPanelIter = finalPanelIds.iterator();
        
        while (unloadPanelIter.hasNext())
        {
          String panelId = (String)unloadPanelIter.next();
          
          try {
            framework.getUiService().getPanelConfig(panelId);
            out.println("unloadPanel('" + panelId + "');");
          }
          catch (ObjectNotFoundException oe) {
            if (Nucleus.getGlobalNucleus().isLoggingWarning())
              Nucleus.getGlobalNucleus().logWarning("Failure to find panel. Skipping " + panelId);
            
            continue;
          }
        } 

        outputContentEnd(out);
      }
      
      // render each pane on the tab
      String tabId = framework.getFinalTabId();
      // With no final tab id, the tab change and tab content are skipped. The panel stacks below
      // are still rendered against the framework instance's current tab.
      if (tabId != null)
      {
       // An unknown tab id falls back to the user's default tab from the UI service. The fallback
       // id is used for both the tab change and the content below.
       try {
          framework.getUiService().getTabConfig(tabId);
        }
        catch (ObjectNotFoundException t) {         
          // Determine the user's default tab id
          if (Nucleus.getGlobalNucleus().isLoggingWarning())
            Nucleus.getGlobalNucleus().logWarning("Failure to find tabId " + tabId + " will use " + framework.getUiService().getUserTabId());

          tabId = framework.getUiService().getUserTabId();
        }
        TabDefinition currentTab = tabDefinitionFindByTabId("workspace", tabId);
        
        // Change the tab.
        outputContentStart(out, null, false);
        out.println("atg.service.framework.changeTab('" + tabId + "');");
        outputContentEnd(out);

        HashMap params = new HashMap();
        
        // Set current panel stack with newly loaded stack
        Iterator finalPanelStackIter = framework.getFinalPanelStackIds().iterator();
        while (finalPanelStackIter.hasNext())
        {
          String panelStackId = (String)finalPanelStackIter.next();
          String cellId = currentTab.getPanelStackAssignments().get(panelStackId);
          // Cell names match case-insensitively. A stack assigned to any other cell gets no
          // template parameter but is still recorded as that cell's current panel stack. Stacks
          // not assigned on this tab are ignored.
          if (cellId != null) {
            if (cellId.compareToIgnoreCase("contentColumn") == 0)
              params.put("contentPanelStackId", panelStackId);
            else if (cellId.compareToIgnoreCase("sidebarColumn") == 0)
              params.put("sidePanelStackId", panelStackId);
            else if (cellId.compareToIgnoreCase("researchColumn") == 0)
              params.put("researchPanelStackId", panelStackId);
            
            currentPanelStacks.putCurrentPanelStack(cellId, panelStackInstances.get(panelStackId));
          }
        }
        
        // render the content area
        params.put("tabId", tabId);

        // Without a contentTemplate on the tab, the default tab template in the current context is
        // used and no otherContext parameter is passed.
        if (currentTab.getTemplates().get ("contentTemplate") != null)
        {
          TemplateDefinition contentTemplateDefinition = currentTab.getTemplates().get("contentTemplate");
  
          params.put("otherContext", contentTemplateDefinition.getOtherContext());

          outputContentStart(out, "tabContent", false);
          includePage(out, originalRequest, originalResponse, false, params,
              contentTemplateDefinition.getUrl(), contentTemplateDefinition.getOtherContext());
          outputContentEnd(out);
        }
        else
        {
          outputContentStart(out, "tabContent", false);
          includePage(out, originalRequest, originalResponse, false, params,
              "/templates/defaultTabTemplate.jsp", (String)null);
          outputContentEnd(out);
        }
      }
        
      Iterator finalPanelStackIdsIter = framework.getFinalPanelStackIds().iterator();
      while (finalPanelStackIdsIter.hasNext())
      {
        String panelStackId = (String)finalPanelStackIdsIter.next();

        // An empty stack id is skipped before any lookup is made for it.
        if ("".equals(panelStackId))
          continue;
        
        // The tab definition comes from the framework instance's current tab id, not from the
        // tabId resolved above. It is looked up again for each stack.
        TabDefinition currentTab = tabDefinitionFindByTabId("workspace", frameworkInstance.getCurrentTabId());

        // Look up the cell the panel stack is assigned to on the current tab.
        String cellId = currentTab.getPanelStackAssignments().get(panelStackId);
        if (cellId != null)
        {
          PanelStackDefinition panelStackDefinition = 
            panelStackDefinitionFindByPanelStackId("workspace", panelStackId);
          
          PanelStackInstance panelStackInstance = panelStackInstances.get(panelStackId);
          
          // The header is rendered only when the stack asks for "contentHeader" and the tab also
          // defines a template under that name.
          if (panelStackDefinition.getHeader() != null
            && panelStackDefinition.getHeader().equals("contentHeader"))
          {
            if(currentTab.getTemplates().get("contentHeader") != null) {
              // Add header if available
              TemplateDefinition contentHeaderDefinition = currentTab.getTemplates().get("contentHeader");

              outputContentStart(out, "contentHeader", false);
              HashMap params = new HashMap();
              params.put("contentPanelStackId", panelStackId);
              params.put("otherContext", contentHeaderDefinition.getOtherContext());
              includePage(out, originalRequest, originalResponse, false, params,
                  contentHeaderDefinition.getUrl(), contentHeaderDefinition.getOtherContext());
              outputContentEnd(out);
            }
          }

          // ------------------------------------------------
          // Begin content rendering
          
          // Unload panels added to this panel stack
          outputPanelUnloadDetectorJavaScript(out, cellId);
          
          // Render the panel stack.
          outputContentStart(out, cellId, false);

          HashMap params = new HashMap();
          params.put("panelStackId", panelStackId);

          // A stack without its own contentTemplate is rendered with
          // /templates/panelStackContent.jsp in the current context.
          if (panelStackDefinition.getTemplates().get("contentTemplate") != null)
          {
            TemplateDefinition panelStackTemplateDefinition = panelStackDefinition.getTemplates().get("contentTemplate");

            includePage(out, originalRequest, originalResponse, 
                false, params, panelStackTemplateDefinition.getUrl(), 
                panelStackTemplateDefinition.getOtherContext());
          }
          else
          {
            includePage(out, originalRequest, originalResponse, 
                false, params, "/templates/panelStackContent.jsp", (String)null);
          }
          
          outputContentEnd(out);
          
          // Written after the cell content, so the target elements it looks up by id are already
          // in the stream ahead of it.
          outputPanelLoadDetectorJavaScript(out, framework, panelStackInstance);
          
          //Update current panel stack to newly rendered stack.
          currentPanelStacks.putCurrentPanelStack(cellId, panelStackInstances.get(panelStackId));
          
        } // if declared tab contains panel stack to be displayed
        
      } // loop over final panel stack ids
      
      // Select requested tabbed panels
      framework.getFinalSelectTabbedPanelIds();
      if (framework.getHasSelectTabbedPanelIds()) {
        framework.selectAndShowTabbedPanelContent(framework.getSelectTabbedPanelIds());
      }
      
      // Update tab holders.
      framework.updateTabHolders();
      
      if(framework.getFinalPanelStackIds().contains("globalPanels")) 
      {
        outputContentStart(out, "globalTabContainer", false);
        Map params = new HashMap();
        params.put("panelStackId", "globalPanels");
        includePage(out, originalRequest, originalResponse, 
            false, params, "/templates/globalTabsStack.jsp", (String)null);
        outputContentEnd(out);
        // When panel ids follow, the loop below writes the ending script block after each panel,
        // so here it is written only when there are none.
        if(framework.getFinalPanelIds() == null || framework.getFinalPanelIds().size() == 0) 
        {
          outputEndingJavaScriptBlock(request, out, framework, tabId);
        }
      }
      
      // ------------------------------------------------------------
      // Render individual panels
      boolean errorPanelRenderedOnce=false;
      Iterator finalPanelIdIter = framework.getFinalPanelIds().iterator();
      while (finalPanelIdIter.hasNext()) {
        String panelId = (String)finalPanelIdIter.next();

        // Find current panel stack id associated with this panel.
        String currentPanelStackId = 
          currentPanelStacks.findCurrentPanelStackIdForPanel(panelId);
        
        // A panel whose stack is not yet current is dropped. The message is written only when
        // debug logging is on.
        if (currentPanelStackId == null)
        {
          if (Nucleus.getGlobalNucleus().isLoggingDebug())
            Nucleus.getGlobalNucleus().logError("FrameworkServlet - Attempt to render panel " + 
                                                                  panelId + " before containing panel stack - ignoring panel.");
          continue;
        }
        
        // Get the info needed to define the panel stack
        Map panelInstances = framework.getPanelInstances();
        PanelStackInstance panelStackInstance = 
          panelStackInstances.get(currentPanelStackId);
        Iterator panelsIter = panelStackInstance.getPanelTargetElements().iterator();

        // Only target elements of the panel's current stack that carry this panel id are rendered.
        // A panel matching several target elements is therefore written once per match.
        while (panelsIter.hasNext()) {
          PanelTargetElement panelTargetElement = (PanelTargetElement)panelsIter.next();
          
          // Skip panels other than the requested one.
          if(!panelId.equals(panelTargetElement.getPanelId())) 
          {
            continue;
          }
          // errorPanel is rendered at most once per request, even if several stacks or target
          // elements reference it.
          if(("errorPanel".equals(panelId)) &&
         		(errorPanelRenderedOnce))
                  {
          	    continue;
                  }
                  if("errorPanel".equals(panelId)) {
          	    errorPanelRenderedOnce=true;
                  }

          PanelDefinition currentPanelDefinition = 
            panelDefinitionFindByPanelId("workspace", panelId);

          PanelInstance currentPanelInstance =
            (PanelInstance)panelInstances.get(currentPanelDefinition.getPanelId());
          
          // Update panel properties
          outputContentStart(out, null, false);
          out.println("(function () {");
          out.println("var panelContainer = dojo.byId('" + panelId + "');");
          out.println("if (panelContainer){");
          // With no onunload handler the property is set to the empty string. That value is falsy,
          // so the unload detector skips this panel.
          if (currentPanelDefinition.getOnunload() != null) {
            out.println("panelContainer.panelunload  = '" + currentPanelDefinition.getOnunload() + "';");
          }
          else {
            out.println("panelContainer.panelunload  = '';");
          }
          out.println("};");
          out.println("})();");
          
          // Open or close the panel
          if (currentPanelInstance.isPanelOpenYn()) {
            out.println("(function() {");
            out.println("var panelTargetElement = document.getElementById('" + panelTargetElement.getTargetElementId() + "');");
            out.println("if (panelTargetElement) {");
            out.println("if (panelTargetElement.style.display != 'block') panelTargetElement.style.display = 'block';");
            out.println("};");
            out.println("})();");
          }
          else {
            out.println("(function () {");
            out.println("var panelTargetElement = document.getElementById('" + panelTargetElement.getTargetElementId() + "');");
            out.println("if (panelTargetElement) {");
            out.println("if (panelTargetElement.style.display != 'none') panelTargetElement.style.display = 'none';");
            out.println("};");
            out.println("})();");
          }

          // Render/reload the panel?
          boolean reloadPanel = true;
          // Only the presence of a showHideContent parameter matters, not its value. When it is
          // present the panel is not re-rendered. The content, maximize and minimize elements are
          // only shown or hidden to match isContentOpenYn.
          Enumeration<String> paramNames = request.getParameterNames();
          while(paramNames.hasMoreElements()) {
            String paramName = paramNames.nextElement();
            if("showHideContent".equals(paramName)) {
              reloadPanel = false;
            }
          }
          if(!reloadPanel)
          {
            if(!currentPanelInstance.isContentOpenYn()) {
              out.println("if (document.getElementById('" + panelId + "Content')) document.getElementById('" + panelId + "Content').style.display = 'none';");
              out.println("if (document.getElementById('" + panelId + "Maximize')) document.getElementById('" + panelId + "Maximize').style.display = '';");
              out.println("if (document.getElementById('" + panelId + "Minimize')) document.getElementById('" + panelId + "Minimize').style.display = 'none';");
            }
            else {
              out.println("if (document.getElementById('" + panelId + "Content')) document.getElementById('" + panelId + "Content').style.display = '';");
              out.println("if (document.getElementById('" + panelId + "Maximize')) document.getElementById('" + panelId + "Maximize').style.display = 'none';");
              out.println("if (document.getElementById('" + panelId + "Minimize')) document.getElementById('" + panelId + "Minimize').style.display = '';");
            }

          }

          outputContentEnd(out);

          // Render the panel
          if (reloadPanel) {
            String theId = null;
            // errorPanel is always written to the element keyed "errorPanel" rather than to its
            // target element id.
            if("errorPanel".equals(panelId)) {
            	theId="errorPanel";
            } else {
            	 theId = panelTargetElement.getTargetElementId();
        	}
            
            outputContentStart(out, theId, false);

            // Render the panel template
            TemplateDefinition panelTemplateDefinition = currentPanelDefinition.getTemplates().get("panelTemplate");

            HashMap params = new HashMap();
            params.put("contentUrl", currentPanelDefinition.getContentUrl());
            params.put("otherContext", currentPanelDefinition.getOtherContext());
            params.put("panelId", panelId);
            params.put("panelStackId", currentPanelStackId);
            
            // add the title key parameter
            params.put("titleKey", currentPanelDefinition.getTitleKey());

            try {
              // The operation name joins the stack and panel ids, so stack "s1" and panel "p2"
              // give "s1_p2". endOperation must receive the same name. A mismatch on end is logged
              // and does not interrupt the render.
              if (PerformanceMonitor.isEnabled())
                PerformanceMonitor.startOperation(PERFMON_FRAMEWORK_PANELS,currentPanelStackId+"_"+panelId);
              
              includePage(out, originalRequest, originalResponse,
                  false, params, 
                  panelTemplateDefinition.getUrl(), 
                  panelTemplateDefinition.getOtherContext());
            }
            finally {
              if (PerformanceMonitor.isEnabled()) {
                try {
                  PerformanceMonitor.endOperation(PERFMON_FRAMEWORK_PANELS, currentPanelStackId+"_"+panelId);
                }
                catch (PerfStackMismatchException pfme) {
                  if (Nucleus.getGlobalNucleus().isLoggingError()) {
                    Nucleus.getGlobalNucleus().logError(pfme);
                  }
                }
              }
            }

            outputContentEnd(out);

            // if there is an onload handler for the panel then render 
            // the javascript to call it.
 
            if (currentPanelDefinition.getOnload() != null) {
              outputContentStart(out, null, false);
              out.println(currentPanelDefinition.getOnload() + ";");
              outputContentEnd(out);
            }
          }
        }
        
        // ---------------------------------------------

        if(framework.getTreeTableIds().length > 0)
        {
          outputContentStart(out, null, false);

          for (String treeTableId : framework.getTreeTableIds())
          {
            outputExecuteOperation(out, treeTableId, "refresh");
            out.println("cssSetFrameworkHeight();");
          }
          
          outputContentEnd(out);
        }

        // Update content area header when a panel stack is added
        if (framework.getParams().get("contentHeader") != null)
        {
          TabDefinition tabDefinition = 
            tabDefinitionFindByTabId("workspace", frameworkInstance.getCurrentTabId());

          TabInstance tabInstance = tabInstances.get(frameworkInstance.getCurrentTabId());
          
          String panelStackId = tabInstance.getCellAssignments().get("contentColumn");
          PanelStackDefinition panelStackDefinition = panelStackDefinitionFindByPanelStackId("workspace",panelStackId);

          if (panelStackDefinition.getHeader() != null
            && "contentHeader".equals(panelStackDefinition.getHeader()))
          {
            if(tabDefinition.getTemplates().get("contentHeader") != null) {
              outputContentStart(out, "contentHeader", false);
              TemplateDefinition contentHeaderTemplate = tabDefinition.getTemplates().get("contentHeader");

              HashMap params = new HashMap();
              params.put("contentPanelStackId", panelStackId);
              params.put("otherContext", contentHeaderTemplate.getOtherContext());

              includePage(out, originalRequest, originalResponse, false, params, 
                  contentHeaderTemplate.getUrl(), contentHeaderTemplate.getOtherContext());

              outputContentEnd(out);
            }
          }
        }

         outputEndingJavaScriptBlock(request, out, framework, tabId);
      } // loop over panels to add

      // Framework processing code finishes here, execute post processing code.
      Set<String> finalDynamicIncludes = framework.getFinalDynamicIncludes();

      // Dynamic includes are written in set order, each with no parameters and without an
      // enclosing content element. Only the trailing height script is framed.
      if (finalDynamicIncludes != null && !finalDynamicIncludes.isEmpty()) 
      {
        String otherContext = null;

        // A context is passed only when the final other context is non-empty, and getOtherContext
        // then supplies the value.
        if (!StringUtils.isEmpty(framework.getFinalOtherContext()))
          otherContext = framework.getOtherContext();

        Iterator postProcessDynamicIncludeIter = finalDynamicIncludes.iterator();

        while (postProcessDynamicIncludeIter.hasNext()) {
          String src = (String) postProcessDynamicIncludeIter.next();

          includePage(out, originalRequest, originalResponse, 
              false, new HashMap(), src, otherContext);
        }

        outputContentStart(out, null, false);

        // Dynamic includes may include panels so the height needs to be set.
        out.println("cssSetFrameworkHeight();");

        outputContentEnd(out);
      }
    }
    catch (Throwable t) {
      // Rethrow IOExceptions; log anything else
      rollback = true;
      if(t instanceof IOException)
        throw (IOException)t;
      else if(mLogger.isLoggingError())
        mLogger.logError(t);
    }
    finally {
      // The transaction is ended on every path, and rolled back after a failure that was logged
      // and swallowed. When tm was null no transaction was begun and nothing is ended.
      try {
        if (tm != null && td != null) {
          td.end(rollback);
        }
      } 
      catch (TransactionDemarcationException e) {
        if (mLogger.isLoggingError()) {
          mLogger.logError(e);
        }
      }
      // The writer over the output stream buffers what was rendered.
      if (out != null) {
        out.flush();
      }
    } 
}
  /**
   * Output the final piece of JavaScript code that the framework produces
   * @param request the DynamoHttpServletRequest object
   * @param out the PrintWriter
   * @param framework The current framework object.
   * @param tabId the Tab Id
   */
  private void outputEndingJavaScriptBlock(DynamoHttpServletRequest request, PrintWriter out, Framework framework, String tabId) {
    
    // Extract parameters needed to setup framework
    TicketHolder ticketHolder = (TicketHolder)request.resolveName("/atg/svc/ticketing/TicketHolder");
    RepositoryItem activeTicket = ticketHolder.getCurrentTicket();

    String ticketId = "";
    boolean isActiveTicketTransient = true;
    
    if (activeTicket != null) {
      ticketId = activeTicket.getRepositoryId();
      isActiveTicketTransient = activeTicket.isTransient();
    }
    
    Profile activeCustomer = (Profile)request.resolveName("/atg/userprofiling/ActiveCustomerProfile");
    boolean isActiveCustomerTransient = activeCustomer.isTransient();
    String activeCustomerId = activeCustomer.getRepositoryId();
    
    String tabIdString = tabId;
    if(tabIdString == null)
      tabIdString = "";
    
    // Both cell instances must exist in the framework. Their open state is copied into the client
    // flags.
    CellInstance researchColumnCellInstance =
    framework.getCellInstances().get("researchColumn");
    boolean researchColumnIsOpen = researchColumnCellInstance.isCellOpenYn();
    
    CellInstance sidebarColumnInstance =
    framework.getCellInstances().get("sidebarColumn");
    boolean sidebarIsOpen = sidebarColumnInstance.isCellOpenYn();

    String requestId = request.getParameter("_requestid");
    if(requestId == null)
      requestId = "";
    
    outputContentStart(out, null, false);

    out.println("atg.service.framework.currentTab = \"" + tabIdString + "\";");
    out.println("atg.service.framework.isResearchBarOpen = " + 
      Boolean.toString(researchColumnIsOpen) + ";");
    out.println("atg.service.framework.isSideBarOpen = " + Boolean.toString(sidebarIsOpen) + ";");
    out.println("atg.service.ticketing.currentTicket = \"" + ticketId + "\";");
    out.println("atg.service.ticketing.isActiveCustomerTransient = " + 
                                      Boolean.toString(isActiveCustomerTransient) + ";");
    out.println("atg.service.ticketing.isActiveTicketTransient = " + 
        Boolean.toString(isActiveTicketTransient) + ";");
    out.println("atg.service.ticketing.activeCustomerId = \"" + activeCustomerId + "\";");
    // The request id comes straight from the request parameter, so it is escaped before it is
    // placed in the double-quoted literal.
    out.println("window.requestid = \"" + escapeJavaScriptString(requestId) + "\";");
    out.println("frameworkSetColumnStyles();");

    out.println("if(dijit.byId('assistanceBase')){");
    out.println("dijit.byId('assistanceBase').buildEA();");
    out.println("}");
    out.println("else{");
    out.println("new atg.widget.assistance.Base();");
    out.println("}");
    out.println("atg.ea.registerServiceTooltips();");
    
    outputContentEnd(out);
    
  }

  /**
   * Escapes a value for use inside a quoted JavaScript string literal.
   * @param pValue the value to escape
   * @return the escaped value
   */
  private static String escapeJavaScriptString(String pValue) {
    // Null input throws NullPointerException. The only caller replaces a missing request id with
    // "" first.
    StringBuilder sb = new StringBuilder(pValue.length());
    for (int i = 0; i < pValue.length(); i++) {
      char c = pValue.charAt(i);
      if (c < 0x20 || c == '"' || c == '\'' || c == '\\' || c == '<' || c == '>'
          || c == '&' || c == '\u2028' || c == '\u2029') {
        sb.append(String.format("\\u%04x", (int) c));
      }
      else {
        sb.append(c);
      }
    }
    return sb.toString();
  }

  /** Create JavaScript that will check for and perform onload functions when a panel is loaded
   * 
   * @param out - the PrintWriter object to write the JavaScript to
   * @param framework - the current Framework
   * @param pPSInstance - the PanelStackInstance that is being rendered
   * @throws ContainerJspException
   */
  private void outputPanelLoadDetectorJavaScript(PrintWriter out, Framework framework,
      PanelStackInstance pPSInstance) throws ContainerJspException {
    // ----------------------------------------------
    // Check for onload and onunload events
    // Look at all panels in a panel stack instance
    outputContentStart(out, null, false);
    
    Iterator panelIter = pPSInstance.getPanelTargetElements().iterator();
    while(panelIter.hasNext()) {
      PanelTargetElement panelTargetElem = (PanelTargetElement)panelIter.next();
      PanelDefinition panelDef = panelDefinitionFindByPanelId("workspace",panelTargetElem.getPanelId());
      // Only the var panel line is guarded by this if. Any onunload below always follows a panel
      // assignment, because this guard includes onunload.
      if(panelDef.getOnload() != null || panelDef.getOnunload() != null)
      out.println("var panel = document.getElementById('" + panelTargetElem.getTargetElementId() + "');");
      if(panelDef.getOnload() != null) 
      {
        // In this block onload is treated as a function name and called with no arguments.
        out.println(panelDef.getOnload() + "();");
      }
      if(panelDef.getOnunload() != null) 
      {
        out.println("panel.panelunload = '" + panelDef.getOnunload() + "';");
      }
    }
    outputContentEnd(out);
  }
  
  /**
   * Writes script that runs the panelunload handler of every div inside the given cell.
   */
  private void outputPanelUnloadDetectorJavaScript(PrintWriter out, String cellId) {
    outputContentStart(out, null, false);
    out.println("var cell = document.getElementById('" + cellId + "');");
    out.println("if (cell) {");
    out.println("var childDivs  = cell.getElementsByTagName('div');");
    out.println("if (childDivs) {");
    out.println("for (var i = 0; i < childDivs.length; i++){");
    // panelunload holds a function name and is evaluated with "()" appended, so a value of
    // "closeX" runs closeX(). Divs with an empty or missing value are skipped.
    out.println("if (childDivs[i].panelunload){");
    out.println("eval(childDivs[i].panelunload + '()');");
    out.println("}}}}");
    outputContentEnd(out);
  }


  /** Finds an TabDefinition instance in the ServiceFrameworkXML repository
   *  
   * @param appId - the application id
   * @param pTabId - the tab definition id
   * @return - returns a TabDefinition 
   * @throws ContainerJspException
   */
  private TabDefinition tabDefinitionFindByTabId(String appId, String pTabId) 
  throws ContainerJspException {
    // Finder failures are rethrown as ContainerJspException, which the catch-all in handleRequest
    // logs.
    try {
      TabDefinitionHome tabDefinitionHome = ServiceFrameworkXMLHomes.getServiceFrameworkXMLHomes().getTabDefinitionHome();
      return tabDefinitionHome.findByTabId(appId, pTabId);
    } 
    catch (FinderException e0) {
      throw new ContainerJspException(e0);
    }
 
  }

  /** Finds an PanelStackDefinition in the ServiceFrameworkXML repository
   * 
   * @param appId - the application id
   * @param pPanelStackId - the panel stack id being used for the find
   * @return - returns a PanelStackDefinition
   * @throws ContainerJspException
   */
  private PanelStackDefinition panelStackDefinitionFindByPanelStackId(
      String appId, String pPanelStackId)
  throws ContainerJspException {
    try {
      PanelStackDefinitionHome panelStackDefinitionHome = ServiceFrameworkXMLHomes.getServiceFrameworkXMLHomes().getPanelStackDefinitionHome();
      return panelStackDefinitionHome.findByPanelStackId(appId, pPanelStackId);
    } 
    catch (FinderException e0) {
      throw new ContainerJspException(e0);
    }

  }

  /** Finds an PanelDefinition in the ServiceFrameworkXML repository
   * 
   * @param appId - application id
   * @param pPanelId - the panel id
   * @return - the PanelDefinition object 
   * @throws ContainerJspException
   */
  private PanelDefinition panelDefinitionFindByPanelId(String appId, String pPanelId)
  throws ContainerJspException {
    try {
      PanelDefinitionHome panelDefinitionHome = ServiceFrameworkXMLHomes.getServiceFrameworkXMLHomes().getPanelDefinitionHome();
      return panelDefinitionHome.findByPanelId(appId, pPanelId);
    } 
    catch (FinderException e0) {
      throw new ContainerJspException(e0);
    }
  }

  public static void outputStatus(PrintWriter out, String pStatusKey, String pRedirectUrl, boolean pAppend) {
    if(pStatusKey != null) {
      // Nothing is written when the key is null, so no element with an empty target is framed.
      outputContentStart(out, pStatusKey, pAppend);
      out.println(pRedirectUrl);
      outputContentEnd(out);
    }
  }

  /**
   * Output the segmantation XHTML markup to the div container
   * @param out the PrinWriter object
   * @param pDivId the div id value
   * @param content the XHTML content 
   */
  public static void outputXhtml(PrintWriter out, String pDivId, String content, boolean pAppend) {
    // Nothing is written when the div id is null.
    if(pDivId != null) {
      outputContentStart(out, pDivId, pAppend);
      out.println(content);
      outputContentEnd(out);
    }
  }

  /**
   * Writes the separator-delimited header that starts a content element.
   * @param out the PrintWriter
   * @param pKey the target key, or null for JavaScript
   * @param pAppend whether the content is appended instead of overwritten
   */
  public static void outputContentStart(PrintWriter out, String pKey, boolean pAppend) {
    // Each element is framed as ELEMENT_SEPARATOR, key, ELEMENT_SEPARATOR, mode, ELEMENT_SEPARATOR
    // and a line break, then the body, then ELEMENT_SEPARATOR and a line break from
    // outputContentEnd. For example outputContentStart(out, "tabContent", false) writes the key
    // "tabContent" and the mode "overwrite". A null key writes "javascript", so the body is
    // script, not markup. Every start must be paired with exactly one outputContentEnd, or the
    // framing of every later element shifts.
    out.print(ELEMENT_SEPARATOR);

    if(pKey != null)
      out.print(pKey);
    else
      out.print(OUTPUT_TYPE_JAVASCRIPT);

    out.print(ELEMENT_SEPARATOR);

    if(pAppend)
      out.print(OUTPUT_MODE_APPEND);
    else
      out.print(OUTPUT_MODE_OVERWRITE);

    out.println(ELEMENT_SEPARATOR);
  }

  /**
   * Writes the separator that ends a content element.
   * @param out the writer object to write to
   */
  public static void outputContentEnd(PrintWriter out) {
    out.println(ELEMENT_SEPARATOR);
  }

  /**
   * Outputs the JavaScript statements required to execute the specified tree table operation.
   * 
   * @param writer the <CODE>PrintWriter</CODE> to which the results should be written.
   * @param pTreeTableIdAttribute the identifier of the target tree table.
   * @param pOperationNameAttribute the name of the operation to be executed.
   */
  public static void outputExecuteOperation(PrintWriter writer,
      String pTreeTableIdAttribute, String pOperationNameAttribute) {

    if(pTreeTableIdAttribute != null && pOperationNameAttribute != null) {
      // Written without a line break. The call refers to a client-side variable named parameters,
      // which must be defined where the script runs. Nothing is written if either argument is
      // null.
      writer.print("TreeTableExecuteOperation('" + pOperationNameAttribute + "', '" + pTreeTableIdAttribute + "', parameters);");
    }
  }

  //--------------------------------------------------------------------------
  /**
   * <P>Resolves the page to include and the servlet context it resides in.
   *
   * @param pRequest servlet request or wrapping request
   * @param pPage path to page in current servlet context where include
   *        servlet resides
   * @param pSrc URL path in context specified by pOtherContext
   * @param pOtherContext servlet context path where pSrc resides
   * @return a UrlParts object
   * @exception ServletException if an exception occurs that interferes
   *         with the servlet's normal operation
   */
  private UrlParts getIncludePage (DynamoHttpServletRequest pRequest,
                                   String pPage, String pSrc,
                                   String pOtherContext)
    throws ServletException
  {
    UrlParts parts = new UrlParts();

    // A context without a leading slash gets one, so "agent" becomes "/agent".
    if (! StringUtils.isEmpty (pOtherContext)) {
      if (pOtherContext.startsWith("/")) {
        parts.otherContext = pOtherContext;
      }
      else {
        parts.otherContext = "/" + pOtherContext;
      }
    }

    String page = pPage;
    String src = pSrc;
    // page and src are exclusive. includePage in this class always passes a null page.
    if ((page != null) && (src != null)) {
      throw new ServletException
        ("Include specified both src and page");
    }

    if (page != null) {
      parts.includePage = page;
    }
    else if (src != null) {
      parts.includePage = src;
      // A src inside the current context is made context-relative. With context path "/agent", the
      // src "/agent/x.jsp" becomes "/x.jsp".
      if (src.startsWith
          (ServletUtil.getCurrentContextPath(pRequest) + "/")) {

        parts.includePage =
          src.substring(ServletUtil.getCurrentContextPath(pRequest).length());

      }
      else {
        String[] contextPaths = (String[])getServletContext ().
          getAttribute (ServletUtil.CONTEXT_PATHS);

        // If contextPaths were never checked before, check them here
        if (contextPaths == null) {
          String initContextPaths =
            getServletContext ().
            getInitParameter (ServletUtil.CONTEXT_PATHS);
          if (initContextPaths != null) {
            contextPaths = StringUtils.splitStringAtCharacter
              (initContextPaths, ':');
            // We will make sure that we only check once
            if ((contextPaths != null) && (contextPaths.length != 0)) {
              getServletContext ().setAttribute
                (ServletUtil.CONTEXT_PATHS, contextPaths);
            }
          }
        }

        // Only when no context was given does the first configured context that prefixes src win.
        // With paths "/a:/b" and src "/b/p.jsp", the page is "/p.jsp" in context "/b".
        if ((pOtherContext == null) && (contextPaths != null)) {
          for (int i = 0; i < contextPaths.length; i++) {
            if (src.startsWith (contextPaths[i] + "/")) {
              parts.includePage = src.substring (contextPaths[i].length ());
              parts.otherContext = contextPaths[i];
              break;
            }
          }
        }
      }
    }
    else {
      throw new ServletException ("Include page not specified");
    }

    return parts;
  }

  //--------------------------------------------------------------------------
  /**
   * <P>Includes the given page in the response.
   *
   * @param out JSP writer or wrapping writer
   * @param originalRequest servlet request or wrapping request
   * @param originalResponse servlet response or wrapping response
   * @param pFlush flush before inclusion flag
   * @param pParameters Map parameters for include, or null for none
   * @param src URL path, either absolute or relative to page
   * @param pOtherContext path portion of URL where include target
   *        resides, or null for current
   * @exception ServletException if an exception occurs that interferes
   *        with the servlet's normal operation
   */
  public void includePage (PrintWriter out, 
                           HttpServletRequest originalRequest,
			   HttpServletResponse originalResponse, 
                           boolean pFlush, 
                           Map pParameters, 
                           String src, 
                           String pOtherContext) 
    throws ServletException
  {
    DynamoHttpServletRequest request = ServletUtil.getDynamoRequest(originalRequest);
    
    try {
      RequestDispatcher rd = null;
      // The frame pushed here is popped in the finally. The parameters set below therefore stay
      // local to this include.
      request.pushFrame();

      String curBaseDirectory = request.getBaseDirectory();
      try {
        if (pParameters != null) {
          for (Iterator iter = pParameters.entrySet().iterator();
            iter.hasNext();) 
          {
            Map.Entry entry = (Map.Entry)iter.next();
            String key = (String)entry.getKey();
            Object value = entry.getValue();
            request.setParameter(key, value);
          }
        }
        
        String curServletPath = ServletUtil.getCurrentServletPath(request);
        String curPathInfo = ServletUtil.getCurrentPathInfo(request);
        
        String requestURI;
        if( curServletPath == null )
          requestURI = curPathInfo;
        else if ( curPathInfo != null )
          requestURI = curServletPath + curPathInfo;
        else
          requestURI = curServletPath;

        // Find the precise include page.
        UrlParts parts = getIncludePage (request, (String)null, src, pOtherContext);

        // The step below is needed to handle relative paths like "_main.jhtml" as
        // sibling resources to the current page, which by definition can only be
        // specified by the "src" parameter.  A relative path specified by a "page"
        // parameter is always relative to the page's baseDirectory.  A relative
        // "src" path that starts with "/" will be absolute and left unchanged.
        boolean isAbsolute = parts.includePage.startsWith("/");
        // A relative src is resolved against the directory of the current request URI, built from
        // servlet path and path info.
        if(!isAbsolute) {
          String curRequestDirectory = URLUtils.URIDirectory(requestURI);
          parts.includePage = URLUtils.resolvePureRelativePath(parts.includePage,
                                                               curRequestDirectory);
        }
        
        String newBaseDirectory = URLUtils.URIDirectory(parts.includePage);
        String realCurBaseDirectory;
        
        if(curBaseDirectory == null)
          realCurBaseDirectory = URLUtils.URIDirectory(requestURI);
        else
          realCurBaseDirectory = curBaseDirectory;
        
        // The base directory is switched to the included page's directory so relative paths inside
        // it resolve there. It is restored in the finally.
        if(!newBaseDirectory.equals(realCurBaseDirectory))
          request.setBaseDirectory(newBaseDirectory);

        // Include the results of the specified resource.
        if (parts.otherContext == null) {
          try
          {              
              rd = request.getRequestDispatcher(parts.includePage);
              
          } catch(Throwable e)
          {
              e.printStackTrace();
          }
        }
        else {
          // On WebSphere and generic J2EE servers, strip any session id
          // from the path and dispatch through the request.
          if ((ServletUtil.isWebSphere () || ServletUtil.isGenericJ2EEServer ())) {
            String pathstart = parts.includePage;
            String queryString = "";
            // For example "/p.jsp;jsessionid=x?a=1" becomes "/p.jsp?a=1".
            int idxQueryString = parts.includePage.indexOf ('?');
            if (idxQueryString != -1) {
              pathstart = parts.includePage.substring (0, idxQueryString);
              queryString = parts.includePage.substring (idxQueryString, parts.includePage.length ());
            }

            int idxSession = pathstart.indexOf (";");
            if (idxSession != -1) {
              pathstart = pathstart.substring (0, idxSession);
              parts.includePage = pathstart + queryString;
            }
            rd = request.getRequestDispatcher
              (getServletContext ().getContext (parts.otherContext),
               parts.includePage);
          }
          else {
            rd = getServletContext().getContext
              (parts.otherContext).getRequestDispatcher(parts.includePage);
          }
        }
          
        // A dispatcher lookup that failed or returned null ends in a ServletException.
        if (rd == null) {
          throw new ServletException
            (MessageFormat.format("Include page not found: {0}", parts.otherContext + parts.includePage));
        }
          
        // Flushing first keeps earlier buffered output ahead of the included content.
        if (pFlush) {
          out.flush();
        }

        rd.include(originalRequest, originalResponse);
        
      } catch (IOException exc) {
        // IOExceptions surface as ServletException and ServletException propagates unchanged. Any
        // other failure during the include is printed and surfaces as ServletException too.
        throw new ServletException(exc);
      } catch (ServletException e) {
        throw e;
      } catch(Throwable e) {
          e.printStackTrace();
          throw new ServletException(e);
      }
      finally {
        request.popFrame();
        request.setBaseDirectory(curBaseDirectory);
      }

    } catch(Throwable e) {
      throw e;
    }
  }
    
  /**
   * Flushes the given writer.
   */
  void flushOut (PrintWriter pOut)
    throws IOException
  {
    pOut.flush();
  }

  //--------------------------------------------------------------------------

  static class UrlParts
  {
    /**
     * A null otherContext means the page is dispatched in the current context.
     */
    public String otherContext;
    public String includePage;
  }
}  // end of class
