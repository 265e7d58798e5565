// Stand-in for the platform interface atg.dms.patchbay.MessageSource: sends messages through
// the context it is given.
package atg.dms.patchbay;

public interface MessageSource {
  void setMessageSourceContext(MessageSourceContext pContext);

  void startMessageSource();

  void stopMessageSource();
}
