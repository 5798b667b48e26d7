/*
 * Checks the top-level readers parseCheck, getData, getDataArray and getErrors against small
 * replies parsed with Gson. Each reader takes the whole reply object. The tests show that a
 * missing or mismatched part yields an empty object, an empty array or null fields, and no
 * exception. The flag test pins how loosely "success" is read: numbers, numeric strings and
 * booleans count, other strings do not.
 */
package ir.braderio.teentaak.Controller.Extention;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.junit.Test;

/**
 * The envelope readers on replies shaped like the server's: {"success", "data", "errors"}. Called
 * through JsonHelperKt, the name the Java callers use.
 */
public class JsonHelperTest {
  /**
   * Parses the text and requires the top level to be a JSON object.
   */
  private static JsonObject reply(String json) {
    return JsonParser.parseString(json).getAsJsonObject();
  }

  @Test
  public void successReplyGivesStatusOneAndItsData() {
    JsonObject json = reply("{\"success\":1,\"data\":{\"token\":\"abc\",\"balance\":\"12000\"}}");
    ResponseStatus check = JsonHelperKt.parseCheck(json);
    assertEquals(Integer.valueOf(1), check.getStatus());
    // For a success reply, both the status and the code are 1.
    assertEquals(Integer.valueOf(1), check.getCode());
    assertEquals("abc", JsonHelperKt.getData(json).get("token").getAsString());
    assertEquals("12000", JsonHelperKt.getData(json).get("balance").getAsString());
    // With no errors key, the error reader still returns an object, but its message is null.
    assertNull(JsonHelperKt.getErrors(json).getMessage());
  }

  @Test
  public void failureReplyGivesTheServersMessageAndCode() {
    JsonObject json =
        reply("{\"success\":0,\"errors\":{\"name\":\"Unauthorized\",\"code\":401001,\"message\":\"Token is invalid\"}}");
    assertEquals(Integer.valueOf(0), JsonHelperKt.parseCheck(json).getStatus());
    ResponseError errors = JsonHelperKt.getErrors(json);
    assertEquals("Token is invalid", errors.getMessage());
    // getFirst gives the same text as the message.
    assertEquals("Token is invalid", errors.getFirst());
    assertEquals(Integer.valueOf(401001), errors.getCode());
    // A failure reply has no data, and getData returns an empty object instead of null.
    assertEquals(0, JsonHelperKt.getData(json).size());
  }

  @Test
  public void listDataIsReadAsAnArray() {
    JsonObject json = reply("{\"success\":1,\"data\":[{\"id\":4},{\"id\":9}]}");
    JsonArray list = JsonHelperKt.getDataArray(json);
    assertEquals(2, list.size());
    assertEquals(9, list.get(1).getAsJsonObject().get("id").getAsInt());
    // Array data is not an object, so getData gives an empty object here.
    assertEquals(0, JsonHelperKt.getData(json).size());
  }

  @Test
  public void objectDataIsNoArray() {
    JsonObject json = reply("{\"success\":1,\"data\":{\"id\":4}}");
    // Object data is not an array, so getDataArray gives an empty array.
    assertTrue(JsonHelperKt.getDataArray(json).isEmpty());
  }

  @Test
  public void missingOrOddFlagsAreReadAsTheyMean() {
    // A missing flag and a JSON null both read as null. The string "1" reads as 1, true as 1 and
    // false as 0, while an unrecognized string such as "yes" reads as null.
    assertNull(JsonHelperKt.parseCheck(reply("{\"data\":{}}")).getStatus());
    assertNull(JsonHelperKt.parseCheck(reply("{\"success\":null}")).getStatus());
    assertEquals(Integer.valueOf(1), JsonHelperKt.parseCheck(reply("{\"success\":\"1\"}")).getStatus());
    assertEquals(Integer.valueOf(1), JsonHelperKt.parseCheck(reply("{\"success\":true}")).getStatus());
    assertEquals(Integer.valueOf(0), JsonHelperKt.parseCheck(reply("{\"success\":false}")).getStatus());
    assertNull(JsonHelperKt.parseCheck(reply("{\"success\":\"yes\"}")).getStatus());
  }

  @Test
  public void replyWithoutErrorsHasNoMessageOrCode() {
    // A failure reply with no errors object gives null for both the message and the code.
    ResponseError errors = JsonHelperKt.getErrors(reply("{\"success\":0}"));
    assertNull(errors.getMessage());
    assertNull(errors.getCode());
  }
}
