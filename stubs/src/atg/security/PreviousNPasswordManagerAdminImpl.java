// Stand-in for the platform class atg.security.PreviousNPasswordManagerAdminImpl: keeps the
// digests of a profile's last numberOfPreviousPasswords passwords in a list property.
package atg.security;

import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Keeps a profile's password digests newest first in one list property, trimmed to
 * numberOfPreviousPasswords: with 3 kept and [b, c, d] stored, adding a gives [a, b, c]. A value
 * that is not a collection counts as empty.
 */
public class PreviousNPasswordManagerAdminImpl implements PreviousNPasswordManager {
  private boolean mEnabled = true;
  private int mNumberOfPreviousPasswords = 3;
  private String mPreviousPasswordsPropertyName = "previousPasswords";

  public boolean isEnabled() {
    return mEnabled;
  }

  public void setEnabled(boolean pEnabled) {
    mEnabled = pEnabled;
  }

  public int getNumberOfPreviousPasswords() {
    return mNumberOfPreviousPasswords;
  }

  public void setNumberOfPreviousPasswords(int pNumberOfPreviousPasswords) {
    mNumberOfPreviousPasswords = pNumberOfPreviousPasswords;
  }

  public String getPreviousPasswordsPropertyName() {
    return mPreviousPasswordsPropertyName;
  }

  public void setPreviousPasswordsPropertyName(String pPreviousPasswordsPropertyName) {
    mPreviousPasswordsPropertyName = pPreviousPasswordsPropertyName;
  }

  public boolean isPreviousPassword(RepositoryItem pProfile, String pPasswordDigest) {
    Object previous = pProfile.getPropertyValue(mPreviousPasswordsPropertyName);
    return previous instanceof Collection && ((Collection<?>) previous).contains(pPasswordDigest);
  }

  public void addPreviousPassword(MutableRepositoryItem pProfile, String pPasswordDigest) {
    Object previous = pProfile.getPropertyValue(mPreviousPasswordsPropertyName);
    List<Object> digests = previous instanceof Collection ? new ArrayList<>((Collection<?>) previous) : new ArrayList<>();
    digests.add(0, pPasswordDigest);
    while (digests.size() > mNumberOfPreviousPasswords)
      digests.remove(digests.size() - 1);
    pProfile.setPropertyValue(mPreviousPasswordsPropertyName, digests);
  }
}
