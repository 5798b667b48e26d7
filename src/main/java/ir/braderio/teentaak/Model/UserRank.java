package ir.braderio.teentaak.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/** The user's score and account status, as the server's rank payload gives them. */
public class UserRank implements Serializable {
  @Expose
  @SerializedName("score")
  private int score;

  @Expose
  @SerializedName("status")
  private String status = "";

  public int getScore() {
    return score;
  }

  public String getStatus() {
    return status;
  }
}
