// Stand-in for the platform class atg.arm.respond.util.AddressLister: parses a comma-separated
// list of e-mail addresses (RFC 822, checked strictly by javax.mail).
package atg.arm.respond.util;

import atg.arm.respond.bean.Address;
import atg.arm.respond.bean.AddressFormatException;
import atg.nucleus.GenericService;

import java.util.ArrayList;
import java.util.List;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

public class AddressLister extends GenericService {
  /** The addresses of a list, as TO addresses; none for a blank list. */
  public List parseList(String pList) throws AddressFormatException {
    List<Address> addresses = new ArrayList<>();
    if (pList == null || pList.isBlank())
      return addresses;
    for (String item : pList.split(",")) {
      try {
        InternetAddress address = new InternetAddress(item.trim(), true);
        address.validate();
        addresses.add(new Address(address.toString()));
      } catch (AddressException e) {
        throw new AddressFormatException(item.trim(), e);
      }
    }
    return addresses;
  }
}
