// Stand-in for the platform class atg.userprofiling.ProfileSessionFailService: the profile's
// service for a failed session. The project calls none of its members.
package atg.userprofiling;

import atg.nucleus.GenericService;

public class ProfileSessionFailService extends GenericService {
}
