package stubserver;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The server replacement's rewriting of the client's Oracle SQL (ROWID, (+) joins, CONNECT BY), run on H2. */
public class OracleSqlTest {
    private static Connection conn;

    @BeforeClass
    public static void tables() throws Exception {
        conn = DriverManager.getConnection("jdbc:h2:mem:oraclesqltest;MODE=Oracle");
        try (Statement st = conn.createStatement()) {
            st.execute("create table ware (id int, name varchar(20))");
            st.execute("insert into ware values (1, 'rowid'), (2, 'b'), (3, 'c')");
            st.execute("create table stock (wareid int, num int)");
            st.execute("insert into stock values (1, 5), (2, 7), (9, 1)");
            st.execute("create table line (id int, parentid int)");
            st.execute("insert into line values (1, 0), (2, 1), (3, 1), (4, 2), (5, 4)");
            st.execute("create table shop (name varchar(10), line int)");
            st.execute("insert into shop values ('s1', 1), ('s3', 3), ('s4', 4), ('s5', 5)");
        }
    }

    @AfterClass
    public static void close() throws Exception {
        conn.close();
    }

    private static List<String> rows(String sql) throws Exception {
        List<String> out = new ArrayList<>();
        try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery(OracleSql.translate(sql, conn))) {
            while (rs.next()) {
                StringBuilder sb = new StringBuilder();
                for (int c = 1; c <= rs.getMetaData().getColumnCount(); c++) {
                    sb.append(c > 1 ? "|" : "").append(rs.getString(c));
                }
                out.add(sb.toString());
            }
        }
        return out;
    }

    @Test
    public void rowidOuterJoinsAndConnectByRunAsOracleWould() throws Exception {
        // ROWID as a word becomes H2's row id; inside a literal it stays text
        assertEquals("[rowid, b]", rows("select name from ware where name <> 'c' order by rowid").toString());
        assertEquals("[1]", rows("select id from ware where name = 'rowid'").toString());
        // (+) on either side keeps the rows without a partner; the other conditions stay
        assertEquals("[1|5, 2|7, 3|null]", rows("select w.id, s.num from ware w, stock s where w.id = s.wareid(+) order by w.id").toString());
        assertEquals("[2|7, 3|null]", rows("select w.id, s.num from stock s, ware w where s.wareid(+) = w.id and w.id > 1 order by w.id").toString());
        // the stock screen's form: a (+) inside a FROM subquery and one outside it
        assertEquals("[1|rowid, 2|b, 9|null]", rows("select e.wareid, f.name from (select e1.wareid from"
                + " (select wareid from stock) e1, (select id from ware) f1 where e1.wareid = f1.id(+) and e1.wareid > 0) e,"
                + " (select id, name from ware) f where e.wareid = f.id(+) order by e.wareid").toString());
        // the line tree: a start line and every line below it, at any depth
        assertEquals("[s4, s5]", rows("select name from shop where line = any (select id from line start with id in( 2 )"
                + "connect by prior id = parentid ) order by name").toString());
        assertEquals("[]", rows("select name from shop where line = any (select id from line start with id in( 7 )"
                + "connect by prior id = parentid )").toString());
    }
}
