package atg.svc.transaction;

import atg.nucleus.GenericService;

/**
 * The transaction service that form handlers may be given as a property.
 */
public class TransactionService extends GenericService {
}
