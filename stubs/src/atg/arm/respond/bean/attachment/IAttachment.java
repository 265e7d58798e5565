// Stand-in for the platform interface atg.arm.respond.bean.attachment.IAttachment: a file
// attached to a message.
package atg.arm.respond.bean.attachment;

public interface IAttachment {
  /** The attachment's id within its type. */
  String getId();

  String getFilename();
}
