/*
 * Describes one alarm, which is either a domain event (node, peer, database or enforcer change) or
 * a StatAlert that compares an aggregated metric with a threshold over a breach duration. The
 * domain-event constructor sets every metric field to a default. The full constructor checks that
 * a StatAlert names a metric and uses an aggregation function that fits its dimension. toTag and
 * encode write a definition as an XML tag and the Tag constructor reads one back, while the static
 * encode and decode handle a parent tag holding many definitions. Each definition targets one
 * entity id or, through the wildcard, every entity.
 */
package com.bridarix.impl.stats;

import com.bridarix.impl.util.Preconditions;
import com.bridarix.impl.util.StringUtils;
import com.bridarix.xml.Tag;
import com.bridarix.xml.TagFactory;
import com.bridarix.xml.XmlException;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

/**
 * Alarm definition class.
 */
public class AlarmDef {

    /**
     * Entity filter that matches every entity. Blank entity ids are stored as this value.
     */
    public static final String WILDCARD_ID = "*";

    final String name;
    final String desc;
    final Severity severity;
    final AlarmAction action;
    final String entityId;
    final EventType eventType;
    final Dimension dimension;
    /**
     * Stored in milliseconds. The domain-event constructor sets it to -1.
     */
    final long breachDuration;
    final Repeat repeat;
    final String metric;
    final double threshold;
    final Operator operator;
    final AggrFunc aggrFunc;

    public static enum AlarmAction {
        LogOnly, NotifyEvent
    }

    public static enum Dimension {
        Domain, Database, Host, Node
    }

    public static enum Severity {
        Severe, Warning, Info, Debug
    }

    /**
     * Only StatAlert has its metric, threshold, operator, aggregation and breach fields checked
     * and encoded. The other types are domain events.
     */
    public static enum EventType {
        StatAlert, 
        
        NodeJoined, NodeLeft, NodeFailed, 
        
        PeerJoined, PeerLeft, 
        
        DatabaseActive, DatabaseInactive, DatabaseStarted, DatabaseStopped,
        
        EnforcerFailed
    }

    public static enum StatFunc {
        last
    }

    public static enum Operator {
        EQ, GT, GE, LT, LE, NE
    }

    public static enum AggrFunc {
        None, Sum, Average
    }

    public static enum Repeat {
        Reset, Continue
    }

    /**
     * Chained configuration contract: each setter returns Options, and build yields the AlarmDef.
     */
    interface Options {
        public Options named(String name);

        public Options domain();

        public Options database(String databaseId);

        public Options node(String nodeId);

        public Options node(String nodeId, boolean startupEvents);

        public Options peer(String peerId);

        public Options peer(String oneSidedPeerId, String[] bidirectionalPeerIds);

        public Options metric(String metric, AggrFunc aggrFunc);

        public Options event(EventType eventType);

        public Options statistic(StatFunc operation, int period, TimeUnit unit);

        public Options condition(Operator operator, double threshold);

        public Options breachPeriod(int period, TimeUnit unit);

        public Options action(AlarmAction action, Severity severity, Repeat repeat);

        public Options withOptionalDesc(String desc);

        public AlarmDef build();
    }


    public AlarmDef(String name, String desc, Severity level, EventType eventType, Dimension dimension,
            String entityId, AlarmAction actionType) {
        Preconditions.checkArgument(!StringUtils.isBlank(name), "empty name");
        // Domain events only. A StatAlert must use the full constructor, which checks for a
        // metric.
        Preconditions.checkArgument(eventType != EventType.StatAlert, "only for domain events");
        this.name = name;
        this.desc = desc;
        this.action = actionType;
        this.entityId = (StringUtils.isBlank(entityId)) ? WILDCARD_ID : entityId;
        this.severity = level;
        this.eventType = eventType;
        this.dimension = dimension;
        this.metric = null;
        this.threshold = 0;
        // -1 means there is no breach period. Operator GE, threshold 0, aggregation None and
        // repeat Reset are the same defaults the Tag constructor applies when those attributes are
        // missing, so domain events survive a round trip through a tag.
        this.breachDuration = -1;
        this.operator = Operator.GE;
        this.aggrFunc = AggrFunc.None;
        this.repeat = Repeat.Reset;
    }

    public AlarmDef(String name, String desc, Severity level, EventType eventType, String metricName,
            AggrFunc aggrFunc, Dimension dimension, String entityId, StatFunc statFunc, int statPeriod,
            TimeUnit statPeriodUnit, Operator operator, double threshold, int breachDuration,
            TimeUnit breachDurationUnit, AlarmAction actionType, Repeat continueSignaling) {
        Preconditions.checkArgument(!StringUtils.isBlank(name), "empty name");
        this.name = name;
        this.desc = desc;
        this.action = actionType;
        this.dimension = dimension;
        this.entityId = (StringUtils.isBlank(entityId)) ? WILDCARD_ID : entityId;
        this.severity = level;
        this.eventType = eventType;
        this.metric = metricName;
        // Converted to milliseconds, so 2 with TimeUnit.MINUTES gives 120000.
        this.breachDuration = breachDurationUnit.toMillis(breachDuration);
        this.repeat = continueSignaling;
        this.threshold = threshold;
        this.operator = operator;
        this.aggrFunc = aggrFunc;
        if (eventType == EventType.StatAlert) {
            Preconditions.checkArgument(!StringUtils.isBlank(metricName), "empty metricName");
            // Database and Domain alarms must use Sum or Average, and Host and Node alarms must
            // use None. For example, dimension Host with Sum fails the check.
            if (this.dimension == Dimension.Database || this.dimension == Dimension.Domain)
                Preconditions.checkArgument(this.aggrFunc != AggrFunc.None,
                        "%s: for dimension %s, the aggregation function cannot be %s", name, dimension.name(),
                        this.aggrFunc.name());
            else
                Preconditions.checkArgument(this.aggrFunc == AggrFunc.None,
                        "%s: for dimension %s, the aggregation function cannot be %s", name, dimension.name(),
                        this.aggrFunc.name());
        }
    }

    /**
     * Reads the attributes that encode writes and supplies defaults for those written only for
     * StatAlerts. breachDuration is already in milliseconds, so passing MILLISECONDS leaves it
     * unchanged. A missing required enum attribute or an unknown enum name makes valueOf throw.
     */
    public AlarmDef(Tag tag) throws XmlException {
        this(tag.getAttribute("name"), tag.getAttribute("desc", null), Severity.valueOf(tag.getAttribute("severity")),
                EventType.valueOf(tag.getAttribute("eventType")), tag.getAttribute("metric", null), AggrFunc.valueOf(tag
                        .getAttribute("aggrFunc", AggrFunc.None.name())), Dimension.valueOf(tag
                        .getAttribute("dimension")), tag.getAttribute("entityid"), StatFunc.last, -1,
                TimeUnit.MILLISECONDS, Operator.valueOf(tag.getAttribute("operator", Operator.GE.name())),
                Double.parseDouble(tag.getAttribute("threshold", "0")), (int) tag.getLongAttribute("breachDuration", -1),
                TimeUnit.MILLISECONDS, AlarmAction.valueOf(tag.getAttribute("action")),
                Repeat.valueOf(tag.getAttribute("repeat", Repeat.Reset.name())));
    }


    public Tag toTag() {
        Tag t = TagFactory.createTag("AlarmDef");
        encode(t);
        return t;
    }

    public void encode(Tag t) {
        t.setAttribute("name", name);
        // A blank description is left out, and the Tag constructor then reads it back as null.
        if (!StringUtils.isBlank(desc))
            t.setAttribute("desc", desc);
        t.setAttribute("action", action.name());
        t.setAttribute("entityid", entityId);
        t.setAttribute("severity", severity.name());
        t.setAttribute("eventType", eventType.name());
        t.setAttribute("dimension", dimension.name());
        // Metric attributes are written only for a StatAlert, so domain-event tags carry only the
        // common attributes.
        if (eventType == EventType.StatAlert) {
            t.setAttribute("repeat", repeat.name());
            t.setAttribute("breachDuration", breachDuration);
            t.setAttribute("threshold", Double.toString(threshold));
            t.setAttribute("aggrFunc", aggrFunc.name());
            t.setAttribute("operator", operator.name());
            t.setAttribute("metric", metric);
        }
    }

    public String getName() {
        return name;
    }

    public Dimension getDimension() {
        return dimension;
    }

    public String getDescription() {
        return desc;
    }

    public AlarmAction getAction() {
        return action;
    }

    public EventType getEventType() {
        return eventType;
    }

    public String getEntityFilter() {
        return entityId;
    }

    public String getEntityAsHost() {
        String host = null;
        // Returns null for the wildcard and for Domain or Database alarms.
        if (entityId != null && !entityId.equals(WILDCARD_ID)) {
            if (dimension == Dimension.Host) {
                host = entityId;
            } else if (dimension == Dimension.Node) {
                // The last colon separates the port, so node "host1:48006" gives "host1". Because
                // pos must be greater than 1, "a:1" or an id with no colon gives null.
                int pos = entityId.lastIndexOf(":");
                if (pos > 1) {
                    host = entityId.substring(0, pos);
                }
            }
        }
        return host;
    }

    public Severity getSeverity() {
        return severity;
    }

    public Level asLogLevel() {
        // Severe, Warning and Info map to the JUL levels with the same upper-case name, and Debug
        // maps to FINE. A null severity falls through to SEVERE.
        if (severity == Severity.Severe || severity == Severity.Warning || severity == Severity.Info) {
            return Level.parse(severity.name().toUpperCase());
        } else if (severity == Severity.Debug) {
            return Level.FINE;
        } else {
            return Level.SEVERE;
        }
    }

    public boolean isStat() {
        return eventType == EventType.StatAlert;
    }

    public boolean matchesEntity(String entityId) {
        // The wildcard matches any id, including null.
        return WILDCARD_ID.equals(this.entityId) || this.entityId.equals(entityId);
    }

    public String getMetric() {
        return metric;
    }

    public Operator getOperator() {
        return operator;
    }

    public double getThresold() {
        return threshold;
    }

    public AggrFunc getAggrFunc() {
        return aggrFunc;
    }

    public long getBreachDuration() {
        return breachDuration;
    }

    public Repeat getRepeat() {
        return repeat;
    }

    @Override
    public String toString() {
        return toString(entityId);
    }

    /**
     * The StatAlert format shows the breach duration in whole seconds through integer division, so
     * 90500 ms prints as 90s.
     */
    public String toString(String prettyEntityId) {
        // Alarm Definition [<name>]: type=DatabaseActive dimension=Domain entity=* (Severe)
        if (eventType == EventType.StatAlert) {
            // Alarm Definition [<name>]: type=StatAlert dimension=Domain entity=* metric=<stat>(Sum) GE 1.00 60s (Severe, Reset)
            return String.format(
                    "Alarm Definition [%s]: type=%s dimension=%s entity=%s metric=%s(%s) %s %.2f %ds (%s, %s)", name,
                    eventType.name(), dimension.name(), (prettyEntityId != null) ? prettyEntityId : entityId, metric,
                    aggrFunc.name(), operator.name(), threshold, breachDuration / 1000, severity.name(),
                    repeat.name());
        }
        // Domain-event alarms leave out the metric details. In both formats a null prettyEntityId
        // falls back to the stored id.
        return String.format("Alarm Definition [%s]: type=%s dimension=%s entity=%s (%s)", name, eventType.name(),
                dimension.name(), (prettyEntityId != null) ? prettyEntityId : entityId, severity.name());
    }


    /**
     * A null collection adds nothing. Otherwise each definition becomes one AlarmDef child of the
     * tag.
     */
    public static void encode(Tag tag, Collection<AlarmDef> alarmDefs) {
        if (alarmDefs == null)
            return;
        for (AlarmDef def : alarmDefs) {
            tag.addChild(def.toTag());
        }
    }

    public static Collection<AlarmDef> decode(Tag tag) throws XmlException {
        // AlarmDef does not override equals or hashCode, so the set keeps every decoded child,
        // even identical ones, and keeps no order.
        Collection<AlarmDef> result = new HashSet<AlarmDef>();
        // A null or childless tag gives an empty set, not null.
        if (tag == null || !tag.hasChildren())
            return result;
        Iterator<Tag> iter = tag.children();
        while (iter.hasNext()) {
            // Each child goes through the Tag constructor, so the first child that fails ends the
            // whole decode with that exception.
            result.add(new AlarmDef(iter.next()));
        }
        return result;
    }
}
