// Stand-in for the platform interface atg.arm.respond.bean.attachment.handler.IAttachmentHandler:
// finds the attachments of one type by id and reads their content. The ticket and activity
// a message belongs to may be null.
package atg.arm.respond.bean.attachment.handler;

import atg.arm.respond.bean.attachment.IAttachment;
import atg.repository.RepositoryItem;

import java.io.InputStream;

public interface IAttachmentHandler {
  IAttachment getAttachmentById(String pId, RepositoryItem pTicket, RepositoryItem pActivity)
      throws AttachmentException;

  InputStream getContent(IAttachment pAttachment, RepositoryItem pActivity) throws AttachmentException;
}
