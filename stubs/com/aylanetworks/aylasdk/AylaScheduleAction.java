// Stand-in for the IoT cloud SDK: an in-memory replacement written from the app's call sites.
package com.aylanetworks.aylasdk;

/** What a schedule does at its start or end: set a property to a value. */
public class AylaScheduleAction {

    public enum AylaScheduleActionFirePoint { AtStart, AtEnd }

    String key;
    private String name;
    private String baseType;
    private String type;
    private String value;
    private AylaScheduleActionFirePoint firePoint = AylaScheduleActionFirePoint.AtStart;
    private boolean active;

    public AylaScheduleAction() {
    }

    AylaScheduleAction copy() {
        AylaScheduleAction a = new AylaScheduleAction();
        a.key = key;
        a.name = name;
        a.baseType = baseType;
        a.type = type;
        a.value = value;
        a.firePoint = firePoint;
        a.active = active;
        return a;
    }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public void setBaseType(String baseType) { this.baseType = baseType; }
    public void setType(String type) { this.type = type; }
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
    public void setScheduleActionFirePoint(AylaScheduleActionFirePoint firePoint) { this.firePoint = firePoint; }
    public boolean isActive() { return active; }
    public void setActive(boolean active) { this.active = active; }
    public boolean isAtStart() { return firePoint == AylaScheduleActionFirePoint.AtStart; }
    public boolean isAtEnd() { return firePoint == AylaScheduleActionFirePoint.AtEnd; }

    @Override
    public String toString() {
        return "AylaScheduleAction{name:" + name + ", value:" + value + ", " + firePoint + ", active:" + active + "}";
    }
}
