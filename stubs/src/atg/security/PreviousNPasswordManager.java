// Stand-in for the platform interface atg.security.PreviousNPasswordManager: keeps a user's
// last passwords (as digests) so that a new password can't repeat one of them.
package atg.security;

import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryItem;

public interface PreviousNPasswordManager {
  boolean isEnabled();

  /** Whether the password digest is one of the profile's previous ones. */
  boolean isPreviousPassword(RepositoryItem pProfile, String pPasswordDigest);

  /** Keeps a password digest as the profile's latest previous one. */
  void addPreviousPassword(MutableRepositoryItem pProfile, String pPasswordDigest);
}
