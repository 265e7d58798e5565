/*
 * Maps recent-ticket beans to and from items of the configured item descriptor, storing each type
 * by its name. Reading builds an AND query on userId and type name, sorts it latest first by
 * lastUpdatedTimestamp, and copies each item's properties into a new bean. Saving creates an item
 * when the bean has no id, or fetches the stored item for update, copies the properties back, then
 * adds or updates it. The repository must be set before either call.
 */
package atg.svc.repository.service;

import atg.nucleus.GenericService;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryView;
import atg.repository.SortDirective;
import atg.repository.SortDirectives;
import atg.svc.repository.beans.RecentTickets;
import atg.svc.repository.beans.RecentTicketsType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Stores the agents' recent tickets, as items of the service repository: one item per
 * agent, ticket and type.
 */
public class RecentTicketsService
  extends GenericService
{
  protected MutableRepository mRepository;

  /**
   * The queried and written item descriptor must have the properties userId, ticketId, type and
   * lastUpdatedTimestamp.
   */
  protected String mItemDescriptorName = "recentTickets";

  public MutableRepository getRepository()
  { return mRepository; }

  public void setRepository(MutableRepository pRepository)
  { mRepository = pRepository; }

  public String getItemDescriptorName()
  { return mItemDescriptorName; }

  public void setItemDescriptorName(String pItemDescriptorName)
  { mItemDescriptorName = pItemDescriptorName; }

  /**
   * Returns a new, unsaved entry.
   */
  public RecentTickets createRecentTickets()
  { return new RecentTickets(); }

  /**
   * Returns the entries of an agent (user id) of one type, the latest first.
   */
  public Collection getRecentTicketsByIdAndType(String pUserId, RecentTicketsType pType)
    throws RepositoryException
  {
    List<RecentTickets> entries = new ArrayList<>();
    RepositoryView view = getRepository().getView(getItemDescriptorName());
    QueryBuilder qb = view.getQueryBuilder();
    // Both conditions must hold; the type is compared by its stored name, so getWorked() matches
    // items whose type is "worked".
    Query query = qb.createAndQuery(new Query[] {
      qb.createComparisonQuery(qb.createPropertyQueryExpression("userId"),
                               qb.createConstantQueryExpression(pUserId), QueryBuilder.EQUALS),
      qb.createComparisonQuery(qb.createPropertyQueryExpression("type"),
                               qb.createConstantQueryExpression(pType.getName()), QueryBuilder.EQUALS) });
    SortDirectives latestFirst = new SortDirectives();
    latestFirst.addDirective(new SortDirective("lastUpdatedTimestamp", SortDirective.DIR_DESCENDING));
    RepositoryItem[] items = view.executeQuery(query, latestFirst);
    // A null result from executeQuery gives an empty list rather than an error.
    for (int i = 0; items != null && i < items.length; i++) {
      RecentTickets entry = createRecentTickets();
      entry.setId(items[i].getRepositoryId());
      entry.setUserId((String) items[i].getPropertyValue("userId"));
      entry.setTicketId((String) items[i].getPropertyValue("ticketId"));
      // A stored name other than "worked" or "viewed" leaves the bean's type null.
      entry.setType(RecentTicketsType.getType((String) items[i].getPropertyValue("type")));
      entry.setLastUpdatedTimestamp((java.sql.Timestamp) items[i].getPropertyValue("lastUpdatedTimestamp"));
      entries.add(entry);
    }
    return entries;
  }

  /**
   * Stores an entry: a new one is added, one read before is updated.
   */
  public void saveRecentTickets(RecentTickets pRecentTickets)
    throws RepositoryException
  {
    // A non-null id means the bean was read or saved before, so the existing item is fetched for
    // update instead of a new one being created.
    MutableRepositoryItem item = (pRecentTickets.getId() == null)
      ? getRepository().createItem(getItemDescriptorName())
      : getRepository().getItemForUpdate(pRecentTickets.getId(), getItemDescriptorName());
    item.setPropertyValue("userId", pRecentTickets.getUserId());
    item.setPropertyValue("ticketId", pRecentTickets.getTicketId());
    // The bean's type must be non-null here, or getName fails before anything is stored.
    item.setPropertyValue("type", pRecentTickets.getType().getName());
    item.setPropertyValue("lastUpdatedTimestamp", pRecentTickets.getLastUpdatedTimestamp());
    // A newly created item is transient, so it is added and its id copied back, which makes a
    // second save of the same bean update the item rather than add another.
    if (item.isTransient()) {
      getRepository().addItem(item);
      pRecentTickets.setId(item.getRepositoryId());
    } else {
      getRepository().updateItem(item);
    }
  }
}
