// Stand-in for the platform class atg.arm.respond.bean.attachment.Attachment: an attachment of
// a message: its type (the attachment handler that holds its content), its id there, and its
// file name.
package atg.arm.respond.bean.attachment;

public class Attachment implements IAttachment {
  private final String mType;
  private final String mId;
  private final String mFilename;

  public Attachment(String pType, String pId, String pFilename) {
    mType = pType;
    mId = pId;
    mFilename = pFilename;
  }

  public String getType() {
    return mType;
  }

  public String getId() {
    return mId;
  }

  public String getFilename() {
    return mFilename;
  }

  public String toString() {
    return mType + ":" + mId + ":" + mFilename;
  }
}
