// Stand-in for the platform class atg.security.GenericSecurityDomain: decides whether the user
// of the current request has an access right. A logged-in user has the rights named in its
// profile's accessRightsPropertyName property; an anonymous user has none.
package atg.security;

import atg.nucleus.GenericService;
import atg.userprofiling.Profile;

import java.util.Collection;

public class GenericSecurityDomain extends GenericService {
  private String mProfilePath = "/atg/userprofiling/Profile";
  private String mAccessRightsPropertyName = "accessRights";

  public String getProfilePath() {
    return mProfilePath;
  }

  public void setProfilePath(String pProfilePath) {
    mProfilePath = pProfilePath;
  }

  public String getAccessRightsPropertyName() {
    return mAccessRightsPropertyName;
  }

  public void setAccessRightsPropertyName(String pAccessRightsPropertyName) {
    mAccessRightsPropertyName = pAccessRightsPropertyName;
  }

  public boolean hasAccessRight(AccessRight pAccessRight) {
    Profile profile = (Profile) resolveName(mProfilePath);
    if (profile == null || profile.isTransient())
      return false;
    Object rights = profile.getPropertyValue(mAccessRightsPropertyName);
    return rights instanceof Collection && ((Collection<?>) rights).contains(pAccessRight.getName());
  }
}
