// Stand-in for the platform class atg.textsearch.client.SearchRequest: the question, the index
// fields it is searched in, and the page of hits wanted.
package atg.textsearch.client;

import java.util.ArrayList;
import java.util.List;

public class SearchRequest {
  private String mQuestion;
  private List<Field> mFields = new ArrayList<>();
  private int mPageSize = 10;
  private int mPageNum;

  public String getQuestion() {
    return mQuestion;
  }

  public void setQuestion(String pQuestion) {
    mQuestion = pQuestion;
  }

  public List<Field> getFields() {
    return mFields;
  }

  public void setFields(Field[] pFields) {
    mFields = new ArrayList<>(List.of(pFields));
  }

  public int getPageSize() {
    return mPageSize;
  }

  public void setPageSize(int pPageSize) {
    mPageSize = pPageSize;
  }

  /** The page wanted, from 0. */
  public int getPageNum() {
    return mPageNum;
  }

  public void setPageNum(int pPageNum) {
    mPageNum = pPageNum;
  }
}
