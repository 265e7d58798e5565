// Stand-in for the platform class atg.agent.AgentTools: agents' comments on customer profiles.
// A comment is an item of the profile repository (commentItemDescriptorName: its text, the
// agent's id and the time it was made), listed in the profile's comments property.
package atg.agent;

import atg.nucleus.GenericService;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AgentTools extends GenericService {
  private MutableRepository mProfileRepository;
  private String mProfileItemDescriptorName = "user";
  private String mCommentItemDescriptorName = "profileComment";
  private String mCommentsPropertyName = "comments";

  public MutableRepository getProfileRepository() {
    return mProfileRepository;
  }

  public void setProfileRepository(MutableRepository pProfileRepository) {
    mProfileRepository = pProfileRepository;
  }

  public void setProfileItemDescriptorName(String pName) {
    mProfileItemDescriptorName = pName;
  }

  public void setCommentItemDescriptorName(String pName) {
    mCommentItemDescriptorName = pName;
  }

  public void setCommentsPropertyName(String pName) {
    mCommentsPropertyName = pName;
  }

  /** Stores an agent's new comment on a profile, and returns it. */
  public RepositoryItem createProfileComment(String pProfileId, RepositoryItem pAgent, String pComment)
      throws RepositoryException {
    MutableRepositoryItem profile = profile(pProfileId);
    MutableRepositoryItem comment = mProfileRepository.createItem(mCommentItemDescriptorName);
    comment.setPropertyValue("creationDate", new Timestamp(System.currentTimeMillis()));
    write(comment, pAgent, pComment);
    mProfileRepository.addItem(comment);
    List<Object> comments = new ArrayList<>(comments(profile));
    comments.add(comment);
    profile.setPropertyValue(mCommentsPropertyName, comments);
    return comment;
  }

  /** Changes the text of a comment of a profile; the agent who changed it becomes its agent. */
  public void editProfileComment(String pCommentId, String pProfileId, RepositoryItem pAgent, String pComment)
      throws RepositoryException {
    write(comment(pCommentId, profile(pProfileId)), pAgent, pComment);
  }

  /** Removes a comment of a profile. */
  public void deleteProfileComment(String pCommentId, String pProfileId) throws RepositoryException {
    MutableRepositoryItem profile = profile(pProfileId);
    RepositoryItem comment = comment(pCommentId, profile);
    List<Object> comments = new ArrayList<>(comments(profile));
    comments.remove(comment);
    profile.setPropertyValue(mCommentsPropertyName, comments);
    mProfileRepository.removeItem(comment.getRepositoryId(), mCommentItemDescriptorName);
  }

  private MutableRepositoryItem profile(String pProfileId) throws RepositoryException {
    MutableRepositoryItem profile = pProfileId == null ? null
        : mProfileRepository.getItemForUpdate(pProfileId, mProfileItemDescriptorName);
    if (profile == null)
      throw new RepositoryException("No profile " + pProfileId);
    return profile;
  }

  private Collection<?> comments(RepositoryItem pProfile) {
    return (Collection<?>) pProfile.getPropertyValue(mCommentsPropertyName);
  }

  private MutableRepositoryItem comment(String pCommentId, RepositoryItem pProfile) throws RepositoryException {
    for (Object comment : comments(pProfile))
      if (((RepositoryItem) comment).getRepositoryId().equals(pCommentId))
        return (MutableRepositoryItem) comment;
    throw new RepositoryException("The profile " + pProfile.getRepositoryId() + " has no comment " + pCommentId);
  }

  private static void write(MutableRepositoryItem pComment, RepositoryItem pAgent, String pText) {
    pComment.setPropertyValue("comment", pText);
    pComment.setPropertyValue("agentId", pAgent == null ? null : pAgent.getRepositoryId());
  }
}
