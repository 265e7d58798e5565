// Stand-in for the platform class atg.security.GenericSecurityDomain: decides whether the
// current user has a right. The user is the profile component at userPath, resolved in the
// current request; its rights are the names in its accessRightsPropertyName property.
package atg.security;

import atg.beans.DynamicBeans;
import atg.nucleus.GenericService;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.ServletUtil;

import java.util.Collection;

public class GenericSecurityDomain extends GenericService {
  private String mUserPath = "/atg/userprofiling/Profile";
  private String mAccessRightsPropertyName = "accessRights";

  public void setUserPath(String pUserPath) {
    mUserPath = pUserPath;
  }

  public void setAccessRightsPropertyName(String pAccessRightsPropertyName) {
    mAccessRightsPropertyName = pAccessRightsPropertyName;
  }

  public boolean hasAccessRight(AccessRight pRight) {
    DynamoHttpServletRequest request = ServletUtil.getCurrentRequest();
    Object user = request == null ? null : request.resolveName(mUserPath);
    Object rights = user == null ? null : DynamicBeans.getSubPropertyValue(user, mAccessRightsPropertyName);
    if (rights instanceof Collection) {
      for (Object right : (Collection<?>) rights)
        if (pRight.getName().equals(right instanceof AccessRight ? ((AccessRight) right).getName() : String.valueOf(right)))
          return true;
    }
    return false;
  }
}
