package atg.svc.repository.service;

import atg.nucleus.GenericService;
import atg.userprofiling.ProfileTools;

/**
 * The framework's access to the profiles of the agents.
 */
public class FrameworkProfileService extends GenericService {
  //---------------------------------------------------------------------------
  // property: ProfileTools
  protected ProfileTools mProfileTools;

  /** @return The profile tools of the agents' profiles. */
  public ProfileTools getProfileTools() {
    return mProfileTools;
  }

  /** @param pProfileTools The profile tools of the agents' profiles. */
  public void setProfileTools(ProfileTools pProfileTools) {
    mProfileTools = pProfileTools;
  }

  //---------------------------------------------------------------------------
  // property: RecentTicketsService
  protected RecentTicketsService mRecentTicketsService;

  /** @return The service that stores the agents' recent tickets. */
  public RecentTicketsService getRecentTicketsService() {
    return mRecentTicketsService;
  }

  /** @param pRecentTicketsService The service that stores the agents' recent tickets. */
  public void setRecentTicketsService(RecentTicketsService pRecentTicketsService) {
    mRecentTicketsService = pRecentTicketsService;
  }
}
