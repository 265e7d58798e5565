// Stand-in for the platform class atg.textsearch.client.SearchClient: the client of the search
// server. This one searches the items of one type of a repository live: every word of the
// question must occur, case ignored, in one of the request's fields. The index names a field
// by the item type and the property path, as "user.homeAddress.city"; a request with no
// fields searches the type's text properties.
package atg.textsearch.client;

import atg.nucleus.GenericService;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class SearchClient extends GenericService {
  private final AtomicLong mNextChain = new AtomicLong(1);
  private Repository mRepository;
  private String mItemDescriptorName;

  public Repository getRepository() {
    return mRepository;
  }

  public void setRepository(Repository pRepository) {
    mRepository = pRepository;
  }

  public String getItemDescriptorName() {
    return mItemDescriptorName;
  }

  public void setItemDescriptorName(String pItemDescriptorName) {
    mItemDescriptorName = pItemDescriptorName;
  }

  /** Live searching is supported for the environment of the repository this client searches. */
  public boolean isLiveSearchingSupported(String pEnvironment) throws SearchClientException {
    if (pEnvironment == null || pEnvironment.isBlank())
      throw new SearchClientException("No search environment named");
    return pEnvironment.equals(mRepository.getRepositoryName());
  }

  /** Runs a request in a session: the page of hits, in the session's chain of requests. */
  public SearchResponse search(SearchRequest pRequest, SearchSession pSession) throws SearchClientException {
    String question = pRequest.getQuestion() == null ? "" : pRequest.getQuestion().trim();
    if (question.isEmpty())
      throw new SearchClientException("No question to search for");
    try {
      RepositoryView view = mRepository.getView(mItemDescriptorName);
      RepositoryItemDescriptor type = view.getItemDescriptor();
      List<String> fields = new ArrayList<>();
      for (Field field : pRequest.getFields())
        for (String name : field.getName().split(",")) {
          String[] path = name.trim().split("\\.", 2);
          if (path.length < 2 || !path[0].equals(mItemDescriptorName) || type.getPropertyDescriptor(path[1].split("\\.")[0]) == null)
            throw new SearchClientException("No field " + name + " in the index");
          fields.add(path[1]);
        }
      if (fields.isEmpty())
        for (String name : type.getPropertyNames())
          if (type.getPropertyDescriptor(name).getPropertyType() == String.class)
            fields.add(name);
      QueryBuilder builder = view.getQueryBuilder();
      List<Query> words = new ArrayList<>();
      for (String word : question.split("\\s+")) {
        List<Query> inFields = new ArrayList<>();
        for (String field : fields)
          inFields.add(builder.createPatternMatchQuery(builder.createPropertyQueryExpression(field),
              builder.createConstantQueryExpression(word), QueryBuilder.CONTAINS, true));
        words.add(builder.createOrQuery(inFields.toArray(new Query[0])));
      }
      Query query = builder.createAndQuery(words.toArray(new Query[0]));
      int start = pRequest.getPageNum() * pRequest.getPageSize();
      RepositoryItem[] hits = view.executeQuery(query, start, start + pRequest.getPageSize(), null);
      if (pSession.getRequestChainToken() == null)
        pSession.setRequestChainToken("chain" + mNextChain.getAndIncrement());
      return new SearchResponse(hits == null ? List.of() : List.of(hits), view.executeCountQuery(query),
          pSession.getRequestChainToken());
    } catch (RepositoryException e) {
      throw new SearchClientException("Unable to search " + mItemDescriptorName, e);
    }
  }
}
