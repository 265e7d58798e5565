// Stand-in for the platform class atg.service.registry.SimpleRegistry: entries read from an XML
// definition on the class path (definitionFile): <registry> holds <item id="/path"
// file="/class/path/resource"/> elements; an entry's item is the content of its file.
package atg.service.registry;

import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SimpleRegistry extends GenericService {
  private String mDefinitionFile;
  private final List<SimpleDOMDescriptor> mDescriptors = new ArrayList<>();

  public void setDefinitionFile(String pDefinitionFile) {
    mDefinitionFile = pDefinitionFile;
  }

  public void doStartService() throws ServiceException {
    try (InputStream in = getClass().getResourceAsStream(mDefinitionFile)) {
      if (in == null)
        throw new ServiceException("No registry definition " + mDefinitionFile);
      NodeList items = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
          .getElementsByTagName("item");
      for (int i = 0; i < items.getLength(); i++)
        mDescriptors.add(new SimpleDOMDescriptor((Element) items.item(i)));
    } catch (ServiceException e) {
      throw e;
    } catch (Exception e) {
      throw new ServiceException(e);
    }
  }

  /** The descriptors whose ids start with the prefix; all of them for null. */
  public Descriptor[] getDescriptors(String pPrefix) {
    List<Descriptor> descriptors = new ArrayList<>();
    for (SimpleDOMDescriptor descriptor : mDescriptors)
      if (pPrefix == null || descriptor.getID().startsWith(pPrefix))
        descriptors.add(descriptor);
    return descriptors.toArray(new Descriptor[0]);
  }

  /** The content of the entry of an id, or null if there is none. */
  public Object getItem(String pID) throws RegistryException {
    for (SimpleDOMDescriptor descriptor : mDescriptors) {
      if (!descriptor.getID().equals(pID))
        continue;
      try (InputStream in = getClass().getResourceAsStream(descriptor.getAttribute("file"))) {
        if (in == null)
          throw new IOException("No file " + descriptor.getAttribute("file"));
        return in.readAllBytes();
      } catch (IOException e) {
        throw new RegistryException("Unable to read registry item " + pID, e);
      }
    }
    return null;
  }
}
