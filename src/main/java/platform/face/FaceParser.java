/*
 * Holds two ordered tables that map face and gift codes to drawable resources, and compiles each
 * table into one alternation regex. Every match in a text is replaced with a bottom-aligned image
 * span 20 dp square. A single lazily created instance is shared; parse and parseGift differ only
 * in which table and pattern they use.
 */
package platform.face;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.bmy.bmynovel.R;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Turns face codes ("[微笑]") and gift codes ("{鲜花}") in a text into image spans. */
public class FaceParser {
    private static FaceParser instance;

    /**
     * Insertion order is kept, so getFaces returns codes in the order they are put below.
     */
    private final Map<String, Integer> faces = new LinkedHashMap<>();
    private final Map<String, Integer> gifts = new LinkedHashMap<>();
    private final Pattern facePattern;
    private final Pattern giftPattern;

    private FaceParser() {
        faces.put("[微笑]", R.drawable.face_smile);
        faces.put("[大笑]", R.drawable.face_laugh);
        faces.put("[流泪]", R.drawable.face_cry);
        faces.put("[生气]", R.drawable.face_angry);
        faces.put("[惊讶]", R.drawable.face_surprise);
        faces.put("[爱心]", R.drawable.face_heart);
        faces.put("[点赞]", R.drawable.face_good);
        faces.put("[再见]", R.drawable.face_bye);
        gifts.put("{鲜花}", R.drawable.gift_flower);
        gifts.put("{蛋糕}", R.drawable.gift_cake);
        facePattern = patternOf(faces);
        giftPattern = patternOf(gifts);
    }

    public static synchronized FaceParser getInstance() {
        if (instance == null) {
            instance = new FaceParser();
        }
        return instance;
    }

    /** Face codes in the order the face panel shows them, with their images. */
    public Map<String, Integer> getFaces() {
        return faces;
    }

    public SpannableString parse(Context context, CharSequence text) {
        return span(context, text, facePattern, faces);
    }

    public SpannableString parseGift(Context context, CharSequence text) {
        return span(context, text, giftPattern, gifts);
    }

    private static Pattern patternOf(Map<String, Integer> table) {
        StringBuilder regex = new StringBuilder();
        for (String code : table.keySet()) {
            // Pattern.quote makes the brackets and braces literal, so the pattern matches any one
            // code exactly; no separator goes before the first code.
            regex.append(regex.length() == 0 ? "" : "|").append(Pattern.quote(code));
        }
        return Pattern.compile(regex.toString());
    }

    private static SpannableString span(Context context, CharSequence text, Pattern pattern, Map<String, Integer> table) {
        SpannableString result = new SpannableString(text == null ? "" : text);
        Matcher matcher = pattern.matcher(result);
        // Density scales 20 dp to pixels, truncated: density 1.5 gives 30 px, density 3 gives 60
        // px.
        int size = (int) (20 * context.getResources().getDisplayMetrics().density);
        while (matcher.find()) {
            // The matched text is one of the table's keys because the pattern is built from that
            // same table, so the lookup finds its resource.
            Drawable drawable = context.getResources().getDrawable(table.get(matcher.group()));
            drawable.setBounds(0, 0, size, size);
            // EXCLUSIVE_EXCLUSIVE keeps the span from growing over text later inserted at either
            // edge.
            result.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), matcher.start(), matcher.end(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return result;
    }
}
