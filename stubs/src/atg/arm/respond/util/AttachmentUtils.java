// Stand-in for the platform class atg.arm.respond.util.AttachmentUtils: the attachment handler
// of each attachment type, as configured.
package atg.arm.respond.util;

import atg.arm.respond.bean.attachment.handler.AttachmentException;
import atg.arm.respond.bean.attachment.handler.IAttachmentHandler;
import atg.nucleus.GenericService;

import java.util.LinkedHashMap;
import java.util.Map;

public class AttachmentUtils extends GenericService {
  private Map<String, IAttachmentHandler> mAttachmentHandlers = new LinkedHashMap<>();

  public void setAttachmentHandlers(Map<String, IAttachmentHandler> pAttachmentHandlers) {
    mAttachmentHandlers = pAttachmentHandlers;
  }

  public IAttachmentHandler getAttachmentHandler(String pType) throws AttachmentException {
    IAttachmentHandler handler = mAttachmentHandlers.get(pType);
    if (handler == null)
      throw new AttachmentException("No handler for attachments of type " + pType);
    return handler;
  }
}
