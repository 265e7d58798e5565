// Stand-in for the platform class atg.arm.ticketing.messagestore.RecipientType: the header an
// address of a message goes in.
package atg.arm.ticketing.messagestore;

public enum RecipientType {
  TO, CC, BCC
}
