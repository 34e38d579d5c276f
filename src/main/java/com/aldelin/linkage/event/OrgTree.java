/*
 * An event message that carries three Organization lists, for parents, children and selected,
 * along with a loaded flag, an int level and three long time values. Nothing is initialized here,
 * so the lists are null until they are assigned.
 */
package com.aldelin.linkage.event;

import com.aldelin.linkage.api.entity.Organization;
import com.aldelin.mobilelibrary.event.EventMessage;

import java.util.ArrayList;

public class OrgTree implements EventMessage {
    public ArrayList<Organization> parents;
    public ArrayList<Organization> children;
    public ArrayList<Organization> selected;
    public boolean loaded;
    public int level;

    public long startTime;
    public long endTime;
    public long duration;
}
