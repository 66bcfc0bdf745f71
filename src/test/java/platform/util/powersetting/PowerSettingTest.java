package platform.util.powersetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.WindowManager;

import com.miviza.rainbowpop.RunningApp;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

public class PowerSettingTest extends RunningApp {

	private boolean keptOn() {
		cpp();
		return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
	}

	@Test
	public void avoidSleepKeepsTheScreenOnUntilCleared() {
		PowerSetting.setAvoidSleep(true);
		assertTrue(keptOn());
		PowerSetting.setAvoidSleep(false);
		assertFalse(keptOn());
	}

	/** Free space is read back from Android's formatted text, as "537 MB" or "1.50 GB". */
	@Test
	public void availableSizeIsInMegabytes() {
		// With the shadow's 4096-byte blocks, 131104 free blocks is 537,001,984 bytes, shown as
		// 537 MB. 366211 blocks is about 1.50 GB, read as 1.50 × 1024 = 1536. 200 blocks is only
		// 819,200 bytes, shown in kB, which reads as 0.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000000, 131104, 131104);
		assertEquals(537, PowerSetting.getDeviceAvailableSize());
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000000, 366211, 366211);
		assertEquals(1536, PowerSetting.getDeviceAvailableSize());
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000000, 200, 200);
		assertEquals(0, PowerSetting.getDeviceAvailableSize());
	}

	/** A German device writes "1,50 GB". */
	@Test
	@Config(qualifiers = "de")
	public void availableSizeReadsACommaAsTheDecimalPoint() {
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000000, 366211, 366211);
		assertEquals(1536, PowerSetting.getDeviceAvailableSize());
	}
}
