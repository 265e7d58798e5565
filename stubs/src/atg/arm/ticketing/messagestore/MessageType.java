// Stand-in for the platform class atg.arm.ticketing.messagestore.MessageType: the kinds of
// stored message that the message bean factory makes beans of.
package atg.arm.ticketing.messagestore;

public enum MessageType {
  OUTBOUND_MESSAGE
}
