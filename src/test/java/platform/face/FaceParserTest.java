package platform.face;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FaceParserTest {
    @Test
    public void faceAndGiftCodesBecomeImageSpans() {
        Context context = RuntimeEnvironment.getApplication();
        SpannableString text = FaceParser.getInstance().parse(context, "你好[微笑]和[没有]{鲜花}");
        ImageSpan[] faces = text.getSpans(0, text.length(), ImageSpan.class);
        assertEquals(1, faces.length);
        assertEquals(2, text.getSpanStart(faces[0]));
        assertEquals(6, text.getSpanEnd(faces[0]));

        SpannableString gifts = FaceParser.getInstance().parseGift(context, text);
        assertEquals(2, gifts.getSpans(0, gifts.length(), ImageSpan.class).length);
    }
}
