// Stand-in for the platform class atg.arm.respond.bean.attachment.handler.SystemAttachmentHandler:
// the library of files that any message may attach, configured as id=class-path resource.
package atg.arm.respond.bean.attachment.handler;

import atg.arm.respond.bean.attachment.Attachment;
import atg.arm.respond.bean.attachment.IAttachment;
import atg.nucleus.GenericService;
import atg.repository.RepositoryItem;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

public class SystemAttachmentHandler extends GenericService implements IAttachmentHandler {
  public static final String TYPE = "system";

  private Map<String, String> mAttachments = new LinkedHashMap<>();

  public void setAttachments(Map<String, String> pAttachments) {
    mAttachments = pAttachments;
  }

  public IAttachment getAttachmentById(String pId, RepositoryItem pTicket, RepositoryItem pActivity)
      throws AttachmentException {
    String resource = mAttachments.get(pId);
    if (resource == null || getClass().getResource(resource) == null)
      throw new AttachmentException("No system attachment " + pId);
    return new Attachment(TYPE, pId, resource.substring(resource.lastIndexOf('/') + 1));
  }

  public InputStream getContent(IAttachment pAttachment, RepositoryItem pActivity) throws AttachmentException {
    getAttachmentById(pAttachment.getId(), null, pActivity);
    return getClass().getResourceAsStream(mAttachments.get(pAttachment.getId()));
  }
}
