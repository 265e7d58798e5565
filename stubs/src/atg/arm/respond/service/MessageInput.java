// Stand-in for the platform interface atg.arm.respond.service.MessageInput: the fields of a
// message as a compose form holds them; address lists are comma-separated.
package atg.arm.respond.service;

public interface MessageInput {
  String getChannelId();

  String getTo();

  String getCc();

  String getBcc();

  String getSubject();

  String getTextBody();

  String getHtmlBody();

  /** Whether the message is sent as plain text only, without its HTML body. */
  boolean getTextOnly();
}
