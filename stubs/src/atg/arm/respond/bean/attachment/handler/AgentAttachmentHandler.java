// Stand-in for the platform class atg.arm.respond.bean.attachment.handler.AgentAttachmentHandler:
// the files that agents attach, each stored with its name and content as an item of the
// repository (itemDescriptorName: filename, content).
package atg.arm.respond.bean.attachment.handler;

import atg.arm.respond.bean.attachment.Attachment;
import atg.arm.respond.bean.attachment.IAttachment;
import atg.nucleus.GenericService;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class AgentAttachmentHandler extends GenericService implements IAttachmentHandler {
  public static final String TYPE = "agent";

  private MutableRepository mRepository;
  private String mItemDescriptorName = "messageAttachment";

  public void setRepository(MutableRepository pRepository) {
    mRepository = pRepository;
  }

  public void setItemDescriptorName(String pItemDescriptorName) {
    mItemDescriptorName = pItemDescriptorName;
  }

  /** Stores a file and returns it as an attachment. */
  public Attachment createAttachment(byte[] pContent, String pFilename) throws AttachmentException {
    try {
      MutableRepositoryItem item = mRepository.createItem(mItemDescriptorName);
      item.setPropertyValue("filename", pFilename);
      item.setPropertyValue("content", pContent);
      mRepository.addItem(item);
      return new Attachment(TYPE, item.getRepositoryId(), pFilename);
    } catch (RepositoryException e) {
      throw new AttachmentException("Unable to store attachment " + pFilename, e);
    }
  }

  public IAttachment getAttachmentById(String pId, RepositoryItem pTicket, RepositoryItem pActivity)
      throws AttachmentException {
    RepositoryItem item = item(pId);
    return new Attachment(TYPE, pId, (String) item.getPropertyValue("filename"));
  }

  public InputStream getContent(IAttachment pAttachment, RepositoryItem pActivity) throws AttachmentException {
    return new ByteArrayInputStream((byte[]) item(pAttachment.getId()).getPropertyValue("content"));
  }

  private RepositoryItem item(String pId) throws AttachmentException {
    try {
      RepositoryItem item = mRepository.getItem(pId, mItemDescriptorName);
      if (item == null)
        throw new AttachmentException("No agent attachment " + pId);
      return item;
    } catch (RepositoryException e) {
      throw new AttachmentException("Unable to read agent attachment " + pId, e);
    }
  }
}
