/*
 * Part of the server replacement (stubs/server): the client's SQL is Oracle's dialect; H2 in
 * Oracle mode runs most of it. This class rewrites the three forms H2 lacks, before running:
 *  1. ROWID (a word outside quotes) becomes H2's _ROWID_.
 *  2. An Oracle outer join "a.x = b.y(+)" (or "a.x(+) = b.y") in the WHERE of a query level
 *     whose FROM holds comma-separated items moves the (+) side's FROM item into a
 *     LEFT JOIN ... ON a.x = b.y; the condition leaves the WHERE (an emptied WHERE reads 1=1).
 *  3. A hierarchical query "select c from t start with COND connect by prior p = q" is walked
 *     on the database (rows of COND, then rows whose q is a found p, until no new ones) and
 *     becomes "select c from t where p in (the found p values)".
 */
package stubserver;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class OracleSql {
    private OracleSql() {
    }

    public static String translate(String sql, Connection conn) throws SQLException {
        String s = connectBy(sql, conn);
        s = rowid(s);
        for (int guard = 0; guard < 20; guard++) {
            String t = outerJoin(s);
            if (t == null) {
                break;
            }
            s = t;
        }
        return s;
    }

    /** Rule 1. */
    static String rowid(String sql) {
        StringBuilder sb = new StringBuilder();
        boolean[] q = quoted(sql);
        Matcher m = Pattern.compile("(?i)\\browid\\b").matcher(sql);
        int last = 0;
        while (m.find()) {
            if (q[m.start()]) {
                continue;
            }
            sb.append(sql, last, m.start()).append("_ROWID_");
            last = m.end();
        }
        return sb.append(sql.substring(last)).toString();
    }

    private static final Pattern CONNECT_BY = Pattern.compile(
            "(?is)select\\s+([\\w.]+)\\s+from\\s+(\\w+)\\s+start\\s+with\\s+(.+?)\\s*connect\\s+by\\s+prior\\s+(\\w+)\\s*=\\s*(\\w+)");

    /** Rule 3. */
    static String connectBy(String sql, Connection conn) throws SQLException {
        Matcher m = CONNECT_BY.matcher(sql);
        StringBuilder sb = new StringBuilder();
        int last = 0;
        while (m.find()) {
            String col = m.group(1), table = m.group(2), cond = m.group(3), prior = m.group(4), child = m.group(5);
            Set<String> found = new LinkedHashSet<>(values(conn, "select " + prior + " from " + table + " where " + cond));
            List<String> frontier = new ArrayList<>(found);
            while (!frontier.isEmpty()) {
                List<String> next = new ArrayList<>();
                for (String v : values(conn, "select " + prior + " from " + table + " where " + child + " in (" + inList(frontier) + ")")) {
                    if (found.add(v)) {
                        next.add(v);
                    }
                }
                frontier = next;
            }
            sb.append(sql, last, m.start()).append("select ").append(col).append(" from ").append(table)
                    .append(" where ").append(found.isEmpty() ? "1=0" : prior + " in (" + inList(found) + ")");
            last = m.end();
        }
        return sb.append(sql.substring(last)).toString();
    }

    private static List<String> values(Connection conn, String sql) throws SQLException {
        List<String> out = new ArrayList<>();
        try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery(sql)) {
            while (rs.next()) {
                if (rs.getString(1) != null) {
                    out.add(rs.getString(1));
                }
            }
        }
        return out;
    }

    private static String inList(Iterable<String> vals) {
        StringBuilder sb = new StringBuilder();
        for (String v : vals) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append('\'').append(v.replace("'", "''")).append('\'');
        }
        return sb.toString();
    }

    private static final Pattern OUTER = Pattern.compile(
            "([\\w.]+)\\s*(\\(\\+\\))?\\s*=\\s*([\\w.]+)\\s*(\\(\\+\\))?");

    /** Rule 2, one condition at a time; null when no (+) is left. */
    static String outerJoin(String sql) {
        boolean[] q = quoted(sql);
        int plus = -1;
        for (int i = sql.indexOf("(+)"); i >= 0; i = sql.indexOf("(+)", i + 1)) {
            if (!q[i]) {
                plus = i;
                break;
            }
        }
        if (plus < 0) {
            return null;
        }
        int[] depth = depths(sql, q);
        // the condition holding this (+)
        Matcher m = OUTER.matcher(sql);
        int cs = -1, ce = -1;
        String left = null, right = null;
        boolean rightOuter = false;
        while (m.find()) {
            if (m.start() <= plus && m.end() > plus && (m.group(2) != null || m.group(4) != null)) {
                cs = m.start();
                ce = m.end();
                rightOuter = m.group(4) != null;
                left = m.group(1);
                right = m.group(3);
                break;
            }
        }
        if (cs < 0) {
            throw new IllegalArgumentException("unsupported (+) join near: " + sql.substring(Math.max(0, plus - 40), plus + 3));
        }
        int d = depth[cs];
        int where = lastKeyword(sql, q, depth, d, "where", cs);
        int from = lastKeyword(sql, q, depth, d, "from", where);
        if (where < 0 || from < 0) {
            throw new IllegalArgumentException("no FROM/WHERE around (+) join");
        }
        String outerSide = rightOuter ? right : left;
        String alias = outerSide.contains(".") ? outerSide.substring(0, outerSide.indexOf('.')) : outerSide;
        // FROM items at this depth
        List<int[]> items = new ArrayList<>();
        int st = from + 4;
        for (int i = st; i < where; i++) {
            if (sql.charAt(i) == ',' && !q[i] && depth[i] == d) {
                items.add(new int[]{st, i});
                st = i + 1;
            }
        }
        items.add(new int[]{st, where});
        int joined = -1;
        for (int k = 1; k < items.size(); k++) {
            String item = sql.substring(items.get(k)[0], items.get(k)[1]).trim();
            String[] words = item.split("\\s+");
            String last = words[words.length - 1];
            if (last.equalsIgnoreCase(alias) || (words.length == 1 && item.equalsIgnoreCase(alias))) {
                joined = k;
            }
        }
        if (joined < 0) {
            // the outer side is the first item: swap it with the second
            String first = sql.substring(items.get(0)[0], items.get(0)[1]).trim();
            String[] words = first.split("\\s+");
            if (!words[words.length - 1].equalsIgnoreCase(alias) || items.size() != 2) {
                throw new IllegalArgumentException("unsupported (+) join on " + alias);
            }
            joined = 0;
        }
        String cond = left + " = " + right;
        StringBuilder fromList = new StringBuilder();
        String joinedItem = sql.substring(items.get(joined)[0], items.get(joined)[1]).trim();
        for (int k = 0; k < items.size(); k++) {
            if (k == joined) {
                continue;
            }
            if (fromList.length() > 0) {
                fromList.append(", ");
            }
            fromList.append(sql.substring(items.get(k)[0], items.get(k)[1]).trim());
        }
        fromList.append(" LEFT JOIN ").append(joinedItem).append(" ON ").append(cond);
        // the WHERE without the condition
        String before = sql.substring(where + 5, cs);
        String after = sql.substring(ce);
        Matcher andAfter = Pattern.compile("(?is)^\\s*and\\b").matcher(after);
        Matcher andBefore = Pattern.compile("(?is)\\band\\s*$").matcher(before);
        if (andAfter.find()) {
            after = after.substring(andAfter.end());
        } else if (andBefore.find()) {
            before = before.substring(0, andBefore.start());
        } else {
            before = before + " 1=1 ";
        }
        return sql.substring(0, from) + "from " + fromList + " where" + before + " " + after;
    }

    /** Start of the last keyword (a whole word) at the given depth before end, or -1. */
    private static int lastKeyword(String sql, boolean[] q, int[] depth, int d, String kw, int end) {
        String low = sql.toLowerCase(Locale.US);
        for (int i = low.lastIndexOf(kw, end - kw.length()); i >= 0; i = low.lastIndexOf(kw, i - 1)) {
            boolean wordStart = i == 0 || !Character.isLetterOrDigit(low.charAt(i - 1)) && low.charAt(i - 1) != '_';
            int e = i + kw.length();
            boolean wordEnd = e >= low.length() || !Character.isLetterOrDigit(low.charAt(e)) && low.charAt(e) != '_';
            if (wordStart && wordEnd && !q[i] && depth[i] == d) {
                return i;
            }
            if (i == 0) {
                break;
            }
        }
        return -1;
    }

    /** For each char: is it inside a '...' literal. */
    private static boolean[] quoted(String s) {
        boolean[] q = new boolean[s.length() + 1];
        boolean in = false;
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == '\'') {
                in = !in;
                q[i] = true;
            } else {
                q[i] = in;
            }
        }
        return q;
    }

    /** Parenthesis depth of each char (outside literals). */
    private static int[] depths(String s, boolean[] q) {
        int[] d = new int[s.length() + 1];
        int cur = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (!q[i] && c == '(') {
                d[i] = cur;
                cur++;
                continue;
            }
            if (!q[i] && c == ')') {
                cur--;
            }
            d[i] = cur;
        }
        return d;
    }
}
