// Stand-in for the platform class atg.adapter.gsa.GSARepository: an in-memory repository. Its
// item types come from a definition file on the class path (definitionFile):
//   [type] or [type : supertype], then "$display = property" and one line per property,
//   "name = kind [default=value] [required] [label=Display name]", where kind is String, int,
//   long, double, boolean, Date, Timestamp, date, Object, item:<type>, or set:, list: or map:
//   with a simple kind or an item type after the colon. An item type of another repository is
//   written type@/path/OfTheRepository.
// Its seed items come from a data file (dataFile): [type id], then "property = value" lines;
// "@id" names an item, a multi-valued property takes a comma-separated list, a map k=v pairs,
// and dates are written yyyy-MM-dd or yyyy-MM-dd HH:mm.
// getItemForUpdate also finds an item that createItem made and addItem has not stored yet.
package atg.adapter.gsa;

import atg.nucleus.GenericService;
import atg.nucleus.Nucleus;
import atg.nucleus.ServiceException;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.RepositoryView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import javax.transaction.Status;
import javax.transaction.Synchronization;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

/**
 * Keeps every item type and item in memory, loaded from the text files named by definitionFile and
 * dataFile, with no data source, SQL or item cache, unlike the platform class, which maps its
 * types to database tables through a JDBC data source and reads XML definition files. A change to
 * a stored item is kept at once and, when a transaction manager shows an active transaction,
 * undone if that transaction does not commit; nothing is written anywhere at commit.
 */
public class GSARepository extends GenericService implements MutableRepository {
  private String mRepositoryName;
  private String mDefinitionFile;
  private String mDataFile;
  private String mDefaultViewName;
  private TransactionManager mTransactionManager;
  private final AtomicLong mNextId = new AtomicLong(100001);
  /** While the seed items load, no transaction follows the changes. */
  private boolean mLoading;

  private final Map<String, GSAItemDescriptor> mDescriptors = new LinkedHashMap<>();
  /** The stored items, by root type and id. */
  private final Map<GSAItemDescriptor, Map<String, GSAItem>> mItems = new HashMap<>();
  /** The items made and not stored yet, by id, while something holds them. */
  private final Map<String, WeakReference<GSAItem>> mTransientItems = new HashMap<>();

  public String getRepositoryName() {
    return mRepositoryName != null ? mRepositoryName : getName();
  }

  public void setRepositoryName(String pRepositoryName) {
    mRepositoryName = pRepositoryName;
  }

  public String getDefinitionFile() {
    return mDefinitionFile;
  }

  public void setDefinitionFile(String pDefinitionFile) {
    mDefinitionFile = pDefinitionFile;
  }

  public String getDataFile() {
    return mDataFile;
  }

  public void setDataFile(String pDataFile) {
    mDataFile = pDataFile;
  }

  public String getDefaultViewName() {
    return mDefaultViewName != null ? mDefaultViewName : mDescriptors.keySet().iterator().next();
  }

  public void setDefaultViewName(String pDefaultViewName) {
    mDefaultViewName = pDefaultViewName;
  }

  public TransactionManager getTransactionManager() {
    return mTransactionManager;
  }

  public void setTransactionManager(TransactionManager pTransactionManager) {
    mTransactionManager = pTransactionManager;
  }

  public void doStartService() throws ServiceException {
    mLoading = true;
    try {
      readDefinitions();
      if (mDataFile != null)
        readData();
    } catch (IOException | RepositoryException e) {
      throw new ServiceException("Unable to load repository " + getAbsoluteName(), e);
    } finally {
      mLoading = false;
    }
  }

  // ------------------------------------------------------------ Repository

  public String[] getItemDescriptorNames() {
    return mDescriptors.keySet().toArray(new String[0]);
  }

  public GSAItemDescriptor getItemDescriptor(String pName) throws RepositoryException {
    GSAItemDescriptor descriptor = mDescriptors.get(pName);
    if (descriptor == null)
      throw new RepositoryException("No item type " + pName + " in repository " + getRepositoryName());
    return descriptor;
  }

  public RepositoryView getView(String pName) throws RepositoryException {
    return mDescriptors.containsKey(pName) ? getItemDescriptor(pName).getRepositoryView() : null;
  }

  public RepositoryItem getItem(String pId) throws RepositoryException {
    return getItem(pId, getDefaultViewName());
  }

  public RepositoryItem getItem(String pId, String pDescriptorName) throws RepositoryException {
    GSAItemDescriptor type = getItemDescriptor(pDescriptorName);
    if (pId == null)
      return null;
    GSAItem item;
    synchronized (mItems) {
      item = items(type).get(pId);
    }
    return item != null && item.getGSADescriptor().isSubTypeOf(type) ? item : null;
  }

  public MutableRepositoryItem getItemForUpdate(String pId, String pDescriptorName) throws RepositoryException {
    RepositoryItem item = getItem(pId, pDescriptorName);
    if (item != null || pId == null)
      return (MutableRepositoryItem) item;
    GSAItem made;
    synchronized (mTransientItems) {
      WeakReference<GSAItem> reference = mTransientItems.get(pId);
      made = reference == null ? null : reference.get();
    }
    return made != null && made.isTransient() && made.getGSADescriptor().isSubTypeOf(getItemDescriptor(pDescriptorName)) ? made : null;
  }

  /** The stored items of a type and its subtypes. */
  public List<GSAItem> getItems(RepositoryItemDescriptor pType) {
    GSAItemDescriptor type = (GSAItemDescriptor) pType;
    List<GSAItem> result = new ArrayList<>();
    synchronized (mItems) {
      for (GSAItem item : items(type).values())
        if (item.getGSADescriptor().isSubTypeOf(type))
          result.add(item);
    }
    return result;
  }

  private Map<String, GSAItem> items(GSAItemDescriptor pType) {
    return mItems.computeIfAbsent(pType.getRootType(), t -> new LinkedHashMap<>());
  }

  // ------------------------------------------------------------ MutableRepository

  public MutableRepositoryItem createItem(String pDescriptorName) throws RepositoryException {
    return createItem(null, pDescriptorName);
  }

  public MutableRepositoryItem createItem(String pId, String pDescriptorName) throws RepositoryException {
    // A new id is the next value of a counter that starts at 100001 in each repository instance,
    // not one drawn from an id generator as in the platform class; an explicit id is taken as
    // given, so it can match a counted one, which addItem then rejects.
    GSAItem item = new GSAItem(this, getItemDescriptor(pDescriptorName), pId != null ? pId : String.valueOf(mNextId.getAndIncrement()));
    synchronized (mTransientItems) {
      mTransientItems.values().removeIf(reference -> reference.get() == null);
      mTransientItems.put(item.getRepositoryId(), new WeakReference<>(item));
    }
    return item;
  }

  public RepositoryItem addItem(MutableRepositoryItem pItem) throws RepositoryException {
    GSAItem item = (GSAItem) pItem;
    // Storing puts the item in the shared map at once, so every caller sees it before the
    // transaction ends, as there is no database isolation here; a rollback takes it out again.
    synchronized (mItems) {
      Map<String, GSAItem> items = items(item.getGSADescriptor());
      if (items.containsKey(item.getRepositoryId()))
        throw new RepositoryException("An item with id " + item.getRepositoryId() + " already exists in " + getRepositoryName());
      items.put(item.getRepositoryId(), item);
    }
    item.setTransient(false);
    synchronized (mTransientItems) {
      mTransientItems.remove(item.getRepositoryId());
    }
    onRollback(() -> {
      synchronized (mItems) {
        items(item.getGSADescriptor()).remove(item.getRepositoryId());
      }
      item.setTransient(true);
    });
    return item;
  }

  /** A stored item's changes are kept as they are set; a transient one has nothing stored to update. */
  public void updateItem(MutableRepositoryItem pItem) throws RepositoryException {
  }

  public void removeItem(String pId, String pDescriptorName) throws RepositoryException {
    GSAItem item = (GSAItem) getItem(pId, pDescriptorName);
    if (item == null)
      return;
    synchronized (mItems) {
      // Removal likewise takes effect for every caller at once, and a rollback puts the same item
      // object back.
      items(item.getGSADescriptor()).remove(pId);
    }
    item.setTransient(true);
    item.setRemoved(true);
    onRollback(() -> {
      synchronized (mItems) {
        items(item.getGSADescriptor()).put(pId, item);
      }
      item.setTransient(false);
      item.setRemoved(false);
    });
  }

  // ------------------------------------------------------------ transactions

  private Transaction activeTransaction() {
    try {
      if (mTransactionManager == null || mLoading)
        return null;
      Transaction transaction = mTransactionManager.getTransaction();
      return transaction != null && transaction.getStatus() == Status.STATUS_ACTIVE ? transaction : null;
    } catch (SystemException e) {
      return null;
    }
  }

  /** Runs an undo if the transaction in progress, if any, rolls back. */
  private void onRollback(Runnable pUndo) {
    Transaction transaction = activeTransaction();
    if (transaction == null)
      return;
    register(transaction, pStatus -> {
      if (pStatus != Status.STATUS_COMMITTED)
        pUndo.run();
    });
  }

  /** Before a stored item first changes in a transaction, keeps its values for a rollback. */
  void beforeChange(GSAItem pItem) {
    Transaction transaction = activeTransaction();
    if (transaction == null)
      return;
    Map<String, Object> values = pItem.snapshot(transaction);
    if (values != null)
      register(transaction, pStatus -> pItem.endTransaction(transaction, pStatus == Status.STATUS_COMMITTED ? null : values));
  }

  private interface Completion {
    void afterCompletion(int pStatus);
  }

  private void register(Transaction pTransaction, Completion pCompletion) {
    try {
      pTransaction.registerSynchronization(new Synchronization() {
        public void beforeCompletion() {
        }

        public void afterCompletion(int pStatus) {
          pCompletion.afterCompletion(pStatus);
        }
      });
    } catch (Exception e) {
      if (isLoggingWarning())
        logWarning("Unable to follow the transaction: " + e);
    }
  }

  // ------------------------------------------------------------ values

  /** A value converted to a property's type: text to numbers, booleans and dates; ids to items. */
  Object convertValue(RepositoryPropertyDescriptor pProperty, Object pValue) {
    if (pValue == null)
      return null;
    Class<?> type = pProperty.getPropertyType();
    if (pProperty.isMultiValued() || type.isInstance(pValue))
      return pValue;
    if (pValue instanceof String && pProperty.getPropertyItemDescriptorName() == null)
      return parse(type, (String) pValue);
    if (pValue instanceof Date && type == Timestamp.class)
      return new Timestamp(((Date) pValue).getTime());
    if (pValue instanceof Number && Number.class.isAssignableFrom(type))
      return parse(type, pValue.toString());
    throw new IllegalArgumentException("A " + pValue.getClass().getName() + " can't be the value of "
        + pProperty.getName() + " (" + type.getName() + ")");
  }

  private static Object parse(Class<?> pType, String pText) {
    String text = pText.trim();
    if (pType == String.class || pType == Object.class)
      return pText;
    if (text.isEmpty())
      return null;
    try {
      if (pType == Integer.class)
        return Integer.valueOf(text);
      if (pType == Long.class)
        return Long.valueOf(text);
      if (pType == Double.class)
        return Double.valueOf(text);
      if (pType == Float.class)
        return Float.valueOf(text);
      if (pType == Short.class)
        return Short.valueOf(text);
      if (pType == Boolean.class)
        return Boolean.valueOf(text);
      if (Date.class.isAssignableFrom(pType)) {
        Date date = new SimpleDateFormat(text.length() > 10 ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd").parse(text);
        return pType == Timestamp.class ? new Timestamp(date.getTime())
            : pType == java.sql.Date.class ? new java.sql.Date(date.getTime()) : date;
      }
    } catch (NumberFormatException | ParseException e) {
      throw new IllegalArgumentException("\"" + pText + "\" is not a " + pType.getSimpleName(), e);
    }
    throw new IllegalArgumentException("Text can't be the value of a " + pType.getName());
  }

  // ------------------------------------------------------------ files

  private static final Map<String, Class<?>> TYPES = Map.ofEntries(
      Map.entry("String", String.class), Map.entry("int", Integer.class), Map.entry("long", Long.class),
      Map.entry("double", Double.class), Map.entry("float", Float.class), Map.entry("short", Short.class),
      Map.entry("boolean", Boolean.class), Map.entry("Date", Date.class), Map.entry("Timestamp", Timestamp.class),
      Map.entry("date", java.sql.Date.class), Map.entry("Object", Object.class),
      Map.entry("set", Set.class), Map.entry("list", List.class), Map.entry("map", Map.class));

  private List<String[]> readSections(String pResource) throws IOException {
    InputStream in = getClass().getClassLoader().getResourceAsStream(pResource);
    if (in == null)
      throw new IOException("No resource " + pResource);
    List<String[]> lines = new ArrayList<>();
    try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
      String line;
      while ((line = reader.readLine()) != null) {
        line = line.trim();
        if (line.isEmpty() || line.startsWith("#"))
          continue;
        if (line.startsWith("[") && line.endsWith("]")) {
          lines.add(new String[] { line.substring(1, line.length() - 1).trim() });
          continue;
        }
        int eq = line.indexOf('=');
        if (eq < 0)
          throw new IOException(pResource + ": expected name = value: " + line);
        lines.add(new String[] { line.substring(0, eq).trim(), line.substring(eq + 1).trim() });
      }
    }
    return lines;
  }

  /** Reads the item types: [type] or [type : supertype], then "name = type [options]" lines. */
  private void readDefinitions() throws IOException, RepositoryException {
    GSAItemDescriptor type = null;
    for (String[] line : readSections(mDefinitionFile)) {
      if (line.length == 1) {
        String[] names = line[0].split(":");
        GSAItemDescriptor superType = names.length > 1 ? getItemDescriptor(names[1].trim()) : null;
        type = new GSAItemDescriptor(this, names[0].trim(), superType);
        mDescriptors.put(type.getItemDescriptorName(), type);
      } else if (line[0].equals("$display")) {
        type.setDisplayNameProperty(line[1]);
      } else {
        type.addProperty(property(line[0], line[1]));
      }
    }
  }

  /** A property from "type[:element] [default=value] [required] [label=Display name]". */
  private RepositoryPropertyDescriptor property(String pName, String pSpec) throws IOException {
    String[] words = pSpec.split("\\s+(?=default=|required|label=)");
    String[] kind = words[0].trim().split(":");
    String element = kind.length > 1 ? kind[1] : null;
    Repository itemRepository = null;
    if (element != null && element.contains("@")) {
      itemRepository = (Repository) Nucleus.getGlobalNucleus().resolveName(element.substring(element.indexOf('@') + 1));
      element = element.substring(0, element.indexOf('@'));
      if (itemRepository == null)
        throw new IOException(mDefinitionFile + ": no repository for " + pSpec);
    }
    Class<?> type = TYPES.get(kind[0]);
    String itemType = null;
    if (kind[0].equals("item")) {
      type = RepositoryItem.class;
      itemType = element;
    } else if (type == null) {
      throw new IOException(mDefinitionFile + ": unknown type " + pSpec);
    }
    RepositoryPropertyDescriptor property = new RepositoryPropertyDescriptor(pName, type);
    if (Collection.class.isAssignableFrom(type) || type == Map.class) {
      Class<?> elementType = TYPES.get(element);
      if (elementType == null) {
        elementType = RepositoryItem.class;
        itemType = element;
      }
      property.setComponentPropertyType(elementType);
    }
    property.setPropertyItemDescriptorName(itemType);
    property.setPropertyRepository(itemRepository);
    for (int i = 1; i < words.length; i++) {
      String word = words[i].trim();
      if (word.startsWith("default="))
        property.setDefaultValue(parse(type, word.substring(8)));
      else if (word.equals("required"))
        property.setRequired(true);
      else if (word.startsWith("label="))
        property.setDisplayName(word.substring(6));
    }
    return property;
  }

  /**
   * Reads the seed items: [type id], then "property = value" lines. A value "@id" refers to an
   * item; a multi-valued property takes a comma-separated list, a map "key=value" pairs.
   */
  private void readData() throws IOException, RepositoryException {
    List<Object[]> references = new ArrayList<>();
    GSAItem item = null;
    for (String[] line : readSections(mDataFile)) {
      if (line.length == 1) {
        String[] words = line[0].split("\\s+");
        item = (GSAItem) createItem(words[1], words[0]);
        addItem(item);
        continue;
      }
      RepositoryPropertyDescriptor property = item.getGSADescriptor().getPropertyDescriptor(line[0]);
      if (property == null)
        throw new IOException(mDataFile + ": no property " + line[0] + " in " + item.getGSADescriptor());
      if (property.isMultiValued() || property.getPropertyItemDescriptorName() != null)
        references.add(new Object[] { item, property, line[1] });
      else
        item.setPropertyValue(line[0], line[1]);
    }
    for (Object[] reference : references)
      setReference((GSAItem) reference[0], (RepositoryPropertyDescriptor) reference[1], (String) reference[2]);
  }

  @SuppressWarnings("unchecked")
  private void setReference(GSAItem pItem, RepositoryPropertyDescriptor pProperty, String pValue)
      throws RepositoryException {
    if (!pProperty.isMultiValued()) {
      pItem.setPropertyValue(pProperty.getName(), element(pProperty, pValue));
      return;
    }
    Object values = pItem.getPropertyValue(pProperty.getName());
    for (String value : Nucleus.splitList(pValue)) {
      if (values instanceof Map) {
        int eq = value.indexOf('=');
        ((Map<String, Object>) values).put(value.substring(0, eq).trim(), element(pProperty, value.substring(eq + 1).trim()));
      } else {
        ((Collection<Object>) values).add(element(pProperty, value));
      }
    }
  }

  private Object element(RepositoryPropertyDescriptor pProperty, String pValue) throws RepositoryException {
    if (pProperty.getPropertyItemDescriptorName() == null)
      return parse(pProperty.getComponentPropertyType(), pValue);
    RepositoryItem target = pProperty.getPropertyItemDescriptor().getRepository()
        .getItem(pValue.startsWith("@") ? pValue.substring(1) : pValue, pProperty.getPropertyItemDescriptorName());
    if (target == null)
      throw new RepositoryException(mDataFile + ": no " + pProperty.getPropertyItemDescriptorName() + " " + pValue);
    return target;
  }

  static Set<Object> asSet(Object pValue) {
    Set<Object> set = new LinkedHashSet<>();
    if (pValue instanceof Collection)
      set.addAll((Collection<?>) pValue);
    else if (pValue instanceof Object[])
      set.addAll(List.of((Object[]) pValue));
    else if (pValue instanceof Map)
      set.addAll(((Map<?, ?>) pValue).values());
    else if (pValue != null)
      set.add(pValue);
    return set;
  }
}
