package ir.norsabex.lib.View.RoundProgress;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Download screens pass a computed percent straight in (bytes done * 100 / total), which can fall
 * outside 0..100 when the total is unknown or off: the bar keeps its progress in range.
 */
@RunWith(RobolectricTestRunner.class)
public class RoundCornerProgressBarTest {

  @Test
  public void progressIsClampedToZeroToHundred() {
    RoundCornerProgressBar bar = new RoundCornerProgressBar(RuntimeEnvironment.getApplication());
    bar.setProgress(42.5f);
    assertEquals(42.5f, bar.getProgress(), 0f);
    bar.setProgress(150f);
    assertEquals(100f, bar.getProgress(), 0f);
    bar.setProgress(-5f);
    assertEquals(0f, bar.getProgress(), 0f);
  }
}
