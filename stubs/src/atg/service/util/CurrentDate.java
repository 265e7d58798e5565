// Stand-in for the platform class atg.service.util.CurrentDate: the current time.
package atg.service.util;

import java.sql.Timestamp;

public class CurrentDate {
  public Timestamp getTimeAsTimestamp() {
    return new Timestamp(System.currentTimeMillis());
  }
}
