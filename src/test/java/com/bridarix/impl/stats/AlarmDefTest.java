/*
 * Tests AlarmDef: argument checks in its two constructors, encoding to XML and decoding back, and
 * refusal of bad XML. It also tests toString, the mapping to a log level and entity matching. Two
 * helpers build the kinds of definition used: an event alarm and a stat alarm. The stat helper's
 * description holds characters that need escaping.
 */
package com.bridarix.impl.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.bridarix.impl.stats.AlarmDef.AggrFunc;
import com.bridarix.impl.stats.AlarmDef.AlarmAction;
import com.bridarix.impl.stats.AlarmDef.Dimension;
import com.bridarix.impl.stats.AlarmDef.EventType;
import com.bridarix.impl.stats.AlarmDef.Operator;
import com.bridarix.impl.stats.AlarmDef.Repeat;
import com.bridarix.impl.stats.AlarmDef.Severity;
import com.bridarix.impl.stats.AlarmDef.StatFunc;
import com.bridarix.xml.Tag;
import com.bridarix.xml.TagFactory;
import com.bridarix.xml.XmlException;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import org.junit.Test;

public class AlarmDefTest {

    /**
     * Seven-argument form: an event alarm with no metric, threshold or duration.
     */
    private static AlarmDef event(String name, Dimension dimension, String entity) {
        return new AlarmDef(name, "a node left", Severity.Debug, EventType.NodeLeft, dimension, entity,
                AlarmAction.LogOnly);
    }

    /**
     * The description holds a quote, an ampersand, angle brackets and a line feed, each of which
     * Tag.escape must write as a reference. Its breach duration is 2 minutes.
     */
    private static AlarmDef stat(String name, String metric, AggrFunc aggrFunc, Dimension dimension) {
        return new AlarmDef(name, "say \"hi\" & <bye>\n", Severity.Warning, EventType.StatAlert, metric, aggrFunc,
                dimension, "db1", StatFunc.last, 10, TimeUnit.SECONDS, Operator.GT, 1.5, 2, TimeUnit.MINUTES,
                AlarmAction.NotifyEvent, Repeat.Continue);
    }

    @Test
    public void definingChecksItsArguments() {
        // An event definition reports -1 for breach duration, and an entity of a single space is
        // accepted. The stat one gives 2 minutes as 120000 milliseconds.
        assertEquals(-1, event("left", Dimension.Node, " ").getBreachDuration());
        assertEquals(120000, stat("cpu", "Cpu", AggrFunc.Sum, Dimension.Database).getBreachDuration());

        // Refused cases: a blank name; a StatAlert through the event constructor; an empty metric;
        // None aggregation with Domain; Sum with Host.
        assertThrows(IllegalArgumentException.class, () -> event(" ", Dimension.Node, "*"));
        assertThrows(IllegalArgumentException.class, () -> new AlarmDef("s", null, Severity.Info,
                EventType.StatAlert, Dimension.Domain, "*", AlarmAction.LogOnly));
        assertThrows(IllegalArgumentException.class, () -> stat("cpu", "", AggrFunc.Sum, Dimension.Domain));
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
                () -> stat("cpu", "Cpu", AggrFunc.None, Dimension.Domain));
        assertEquals("cpu: for dimension Domain, the aggregation function cannot be None", e.getMessage());
        assertThrows(IllegalArgumentException.class, () -> stat("cpu", "Cpu", AggrFunc.Sum, Dimension.Host));
    }

    @Test
    public void definitionsGoToXmlAndBack() throws Exception {
        // Definitions are encoded into one tag, sent through XML text, parsed and decoded. They
        // are then matched by name, so the test does not depend on their order.
        Collection<AlarmDef> sent = Arrays.asList(event("left", Dimension.Node, "abc:1"),
                stat("cpu", "Cpu", AggrFunc.None, Dimension.Host));
        Tag tag = TagFactory.createTag("AlarmDefs");
        AlarmDef.encode(tag, sent);

        Map<String, AlarmDef> received = new HashMap<String, AlarmDef>();
        for (AlarmDef def : AlarmDef.decode(TagFactory.parseTag(tag.toString())))
            received.put(def.getName(), def);
        assertEquals(2, received.size());
        for (AlarmDef a : sent) {
            AlarmDef b = received.get(a.getName());
            // The description is compared on its own because toString leaves it out, as the
            // expected text below shows.
            assertEquals(a.getDescription(), b.getDescription());
            assertEquals(a.toString(), b.toString());
            assertEquals(Arrays.asList(a.getSeverity(), a.getAction(), a.getEventType(), a.getDimension(),
                    a.getEntityFilter(), a.getMetric(), a.getThresold(), a.getOperator(), a.getAggrFunc(),
                    a.getBreachDuration(), a.getRepeat()),
                    Arrays.asList(b.getSeverity(), b.getAction(), b.getEventType(), b.getDimension(),
                            b.getEntityFilter(), b.getMetric(), b.getThresold(), b.getOperator(), b.getAggrFunc(),
                            b.getBreachDuration(), b.getRepeat()));
        }
    }

    @Test
    public void badXmlIsRefused() throws Exception {
        Tag noEntity = event("left", Dimension.Node, "*").toTag();
        // Removing entityid from the encoded text must make decoding fail.
        String xml = noEntity.toString().replace("entityid=\"*\"", "");
        assertThrows(XmlException.class, () -> new AlarmDef(TagFactory.parseTag(xml)));

        Tag notANumber = stat("cpu", "Cpu", AggrFunc.None, Dimension.Host).toTag();
        // A breach duration that is not a number must be refused as XmlException.
        notANumber.setAttribute("breachDuration", "soon");
        assertThrows(XmlException.class, () -> new AlarmDef(notANumber));

        // An unclosed element fails in parsing, before any AlarmDef sees it.
        assertThrows(XmlException.class, () -> TagFactory.parseTag("<AlarmDefs><AlarmDef></AlarmDefs>"));
    }

    @Test
    public void describingAndMatching() {
        AlarmDef node = event("left", Dimension.Node, "abc:1");
        assertEquals("Alarm Definition [left]: type=NodeLeft dimension=Node entity=abc:1 (Debug)", node.toString());
        // The threshold 1.5 prints as 1.50, and 120000 ms prints as 120s.
        assertEquals("Alarm Definition [cpu]: type=StatAlert dimension=Host entity=db1 metric=Cpu(None) GT 1.50 120s"
                + " (Warning, Continue)", stat("cpu", "Cpu", AggrFunc.None, Dimension.Host).toString());

        // Severity maps to a log level: Debug gives FINE and Warning gives WARNING.
        assertEquals(Level.FINE, node.asLogLevel());
        assertEquals(Level.WARNING, stat("cpu", "Cpu", AggrFunc.None, Dimension.Host).asLogLevel());

        // For a Node entity "abc:1" the part after the colon is dropped. A Host entity is returned
        // as it is, and a null entity gives null.
        assertEquals("abc", node.getEntityAsHost());
        assertEquals("db1", stat("cpu", "Cpu", AggrFunc.None, Dimension.Host).getEntityAsHost());
        assertNull(event("left", Dimension.Node, null).getEntityAsHost());

        // The entity must match exactly, while an empty filter matches any entity.
        assertTrue(node.matchesEntity("abc:1"));
        assertFalse(node.matchesEntity("abc:2"));
        assertTrue(event("left", Dimension.Node, "").matchesEntity("anything"));
    }
}
