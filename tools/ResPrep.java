/*
 * Rewrites Android resource XML files in place so an older resource compiler accepts them. For
 * each directory argument, prep first deletes subfolders whose -vN suffix is above the given API
 * level. It then reads every .xml file below: files directly inside folders named values* lose
 * their macro definitions and get tag rewrites, and other files have id references turned into
 * declarations. Macros gathered from all of that directory's files are substituted in a second
 * pass, so no file is written until every file has been read.
 */
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;

/**
 * Makes AAR res/ folders (written for aapt2) compile with Debian's aapt (v1) against an API 29 framework-res.apk.
 * Usage: java ResPrep.java MAX_API resDir...
 */
public class ResPrep {
    /**
     * DOTALL lets a macro body span lines, the lazy body stops at the first closing tag, and
     * trailing whitespace is consumed so removing the definition leaves no blank line.
     */
    static final Pattern MACRO = Pattern.compile("<macro\\s+name=\"([^\"]+)\"\\s*>(.*?)</macro>\\s*", Pattern.DOTALL);
    static final Pattern ID_TAG = Pattern.compile("<id\\s+name=\"([^\"]+)\"\\s*/>");
    static final Pattern ATTR_TAG = Pattern.compile("<attr\\s[^>]*/>");
    static final Pattern FORMAT = Pattern.compile("\\s+format=\"[^\"]*\"");
    /**
     * The value must end in % or %p, for example 50%p, and such dimens are reissued as fraction
     * items.
     */
    static final Pattern FRACTION_DIMEN = Pattern.compile("<dimen\\s+name=\"([^\"]+)\"\\s*>\\s*(-?[0-9.]+%p?)\\s*</dimen>");
    static final Pattern FONT_VALUE = Pattern.compile("<font\\s+name=\"([^\"]+)\"\\s*>([^<]*)</font>");
    static final Pattern ID_REF = Pattern.compile("\"@id/");
    static final Pattern VERSIONED_DIR = Pattern.compile(".*-v(\\d+)$");
    // android: attributes newer than the framework-res level, declared in styleables: keep the R field name, make it a local attr
    static final Pattern NEW_ANDROID_ATTR = Pattern.compile("<attr\\s+name=\"android:(lStar)\"\\s*/>");

    public static void main(String[] args) throws IOException {
        int maxApi = Integer.parseInt(args[0]);
        for (int i = 1; i < args.length; i++) prep(Paths.get(args[i]), maxApi);
    }

    static void prep(Path res, int maxApi) throws IOException {
        List<Path> dirs;
        try (Stream<Path> s = Files.list(res)) { dirs = s.filter(Files::isDirectory).collect(Collectors.toList()); }
        for (Path d : dirs) {
            Matcher m = VERSIONED_DIR.matcher(d.getFileName().toString());
            // With maxApi 29, values-v31 is deleted and values-v29 kept; folders without a version
            // suffix never match.
            if (m.matches() && Integer.parseInt(m.group(1)) > maxApi) deleteTree(d);
        }
        List<Path> xmls;
        try (Stream<Path> s = Files.walk(res)) { xmls = s.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList()); }
        Map<String, String> macros = new HashMap<>();
        Map<Path, String> text = new LinkedHashMap<>();
        for (Path p : xmls) {
            String t = Files.readString(p, StandardCharsets.UTF_8);
            if (p.getParent().getFileName().toString().startsWith("values")) {
                Matcher m = MACRO.matcher(t);
                while (m.find()) macros.put(m.group(1), m.group(2).trim());
                t = MACRO.matcher(t).replaceAll("");
                t = ID_TAG.matcher(t).replaceAll("<item type=\"id\" name=\"$1\"/>");
                t = stripFormatOnAndroidAttrs(t);
                t = FRACTION_DIMEN.matcher(t).replaceAll("<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2</item>");
                t = FONT_VALUE.matcher(t).replaceAll("<item type=\"font\" name=\"$1\">$2</item>");
                // Runs after format stripping, so an android:lStar attr that had a format still
                // matches and becomes a local float attr named android_lStar.
                t = NEW_ANDROID_ATTR.matcher(t).replaceAll("<attr name=\"android_$1\" format=\"float\"/>");
            } else {
                // aapt2 accepts forward references to ids declared later in a layout; aapt1 wants @+id
                t = ID_REF.matcher(t).replaceAll("\"@+id/");
            }
            text.put(p, t);
        }
        for (Map.Entry<Path, String> e : text.entrySet()) {
            String t = e.getValue();
            // Up to five rounds resolve macros whose bodies use other macros; unknown names are
            // written back unchanged, so the loop then ends only at the round limit.
            for (int round = 0; round < 5 && t.contains("@macro/"); round++) {
                Matcher m = Pattern.compile("@macro/([A-Za-z0-9_.]+)").matcher(t);
                StringBuilder sb = new StringBuilder();
                while (m.find()) {
                    String v = macros.get(m.group(1));
                    // quoteReplacement keeps any $ or backslash in a macro body literal.
                    m.appendReplacement(sb, Matcher.quoteReplacement(v != null ? v : m.group()));
                }
                m.appendTail(sb);
                t = sb.toString();
            }
            Files.writeString(e.getKey(), t, StandardCharsets.UTF_8);
        }
    }

    static String stripFormatOnAndroidAttrs(String t) {
        Matcher m = ATTR_TAG.matcher(t);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            String tag = m.group();
            // For example, <attr name="android:textSize" format="dimension"/> becomes <attr
            // name="android:textSize"/>, while attrs without the android: prefix keep their
            // format.
            String r = tag.contains("name=\"android:") ? FORMAT.matcher(tag).replaceAll("") : tag;
            m.appendReplacement(sb, Matcher.quoteReplacement(r));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    static void deleteTree(Path d) throws IOException {
        try (Stream<Path> s = Files.walk(d)) {
            // Reverse order puts children before their parents, so each directory is already empty
            // when it is deleted.
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
    }
}
