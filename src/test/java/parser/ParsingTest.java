/*
 * Plain JUnit checks for `GsonParser`, `DateUtils` day counting and parsing, and `ListSplitter`,
 * run without Android.
 */
package parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lorvotra.lovechat.model.DataStringBean;
import com.lorvotra.lovechat.model.GenericsBaseBean;
import com.lorvotra.lovechat.model.MemberListBean;

import java.util.Arrays;

import org.junit.Test;

import app.prefs.ListSplitter;
import date.DateUtils;

public class ParsingTest {

    @Test
    public void parserGivesTheBeanOrNull() {
        DataStringBean d = new GsonParser<DataStringBean>().parse("{\"code\":200,\"data\":\"x\"}", DataStringBean.class);
        assertEquals("x", d.data);
        // A list bean comes back wrapped in `GenericsBaseBean`, and a non-200 code such as 401 is
        // kept rather than treated as a failure.
        GenericsBaseBean<MemberListBean> list = new GsonParser<MemberListBean>().parse("{\"code\":401,\"data\":[{},{}]}", MemberListBean.class);
        assertEquals(401, list.code);
        assertEquals(2, list.data.size());
        // Text that is not JSON gives null instead of throwing.
        assertNull(new GsonParser<DataStringBean>().parse("not found", DataStringBean.class));
    }

    @Test
    public void daysBetweenCountsWholeDays() {
        String f = "yyyy-MM-dd HH:mm";
        assertEquals(10, DateUtils.daysBetween(DateUtils.parse("2026-08-01 00:00", f), DateUtils.parse("2026-08-11 00:00", f)));
        // Starting one minute later makes the span fall short of ten days, so the partial day is
        // dropped and 9 is returned.
        assertEquals(9, DateUtils.daysBetween(DateUtils.parse("2026-08-01 00:01", f), DateUtils.parse("2026-08-11 00:00", f)));
        assertNull(DateUtils.parse("x", f));
    }

    @Test
    public void splitsIntoListsOfN() {
        // Five items in groups of 2 give [1, 2], [3, 4] and a shorter last group [5]. A null list
        // gives null.
        assertEquals("[[1, 2], [3, 4], [5]]", ListSplitter.partitionBySize(Arrays.asList(1, 2, 3, 4, 5), 2).toString());
        assertNull(ListSplitter.partitionBySize(null, 2));
    }
}
