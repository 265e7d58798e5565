/*
 * Defines a component that inherits all behavior from ProfileSessionFailService and adds only a
 * public class version string.
 */
package atg.svc.userprofiling;

import atg.userprofiling.ProfileSessionFailService;

public class ServiceProfileFailService extends ProfileSessionFailService {
  /**
   *  Class version string
   */
  public static String CLASS_VERSION = "$Id: //application/service/version/11.2/framework/Agent/src/classes/atg/svc/userprofiling/ServiceProfileFailService.java#3 $$Change: 1174351 $";
}
