// Stand-in for the platform class atg.service.idgen.IdGenerator: unique ids, counted in named
// id spaces, each id prefixed as the space's prefix (if configured) says.
package atg.service.idgen;

import atg.nucleus.GenericService;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class IdGenerator extends GenericService {
  private final Map<String, AtomicLong> mSpaces = new ConcurrentHashMap<>();
  private Map<String, String> mPrefixes = Map.of();
  private long mFirstId = 100001;

  /** Id prefixes by id space name. */
  public void setPrefixes(Map<String, String> pPrefixes) {
    mPrefixes = pPrefixes;
  }

  public void setFirstId(long pFirstId) {
    mFirstId = pFirstId;
  }

  public String generateStringId(String pIdSpaceName) throws IdGeneratorException {
    if (pIdSpaceName == null || pIdSpaceName.isBlank())
      throw new IdGeneratorException("No id space named");
    long id = mSpaces.computeIfAbsent(pIdSpaceName, s -> new AtomicLong(mFirstId)).getAndIncrement();
    return mPrefixes.getOrDefault(pIdSpaceName, "") + id;
  }
}
