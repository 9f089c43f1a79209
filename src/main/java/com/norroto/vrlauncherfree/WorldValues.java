/*
 * Holds the fixed layout of fifteen icon sphere slots: globeLocations gives their positions, and
 * rotateGlobesToCamera gives, slot for slot, the rotation applied when a sphere is gazed at.
 */
package com.norroto.vrlauncherfree;

import java.util.ArrayList;

import org.rajawali3d.math.vector.Vector3;

public class WorldValues {
    /**
     * Shared static list; each globeLocations call clears and refills it and returns this same
     * list, so it holds 15 entries afterwards and none before the first call.
     */
    public static ArrayList<Vector3> vector3s = new ArrayList<>();

    public static ArrayList<Vector3> globeLocations() {
        vector3s.clear();
        // Three rows at y 0, 3 and -3. In each row the centre sits at z -6, the inner pair at x
        // ±2.5 and z -5, and the outer pair at x ±5 and z -4, so the ends of a row come forward.
        vector3s.add(0, new Vector3(0, 0, -6));
        vector3s.add(1, new Vector3(-2.5, 0, -5));
        vector3s.add(2, new Vector3(2.5, 0, -5));
        vector3s.add(3, new Vector3(5, 0, -4));
        vector3s.add(4, new Vector3(-5, 0, -4));
        vector3s.add(5, new Vector3(0, 3, -6));
        vector3s.add(6, new Vector3(-2.5, 3, -5));
        vector3s.add(7, new Vector3(2.5, 3, -5));
        vector3s.add(8, new Vector3(5, 3, -4));
        vector3s.add(9, new Vector3(-5, 3, -4));

        vector3s.add(10, new Vector3(0, -3, -6));
        vector3s.add(11, new Vector3(-2.5, -3, -5));
        vector3s.add(12, new Vector3(2.5, -3, -5));
        vector3s.add(13, new Vector3(5, -3, -4));
        vector3s.add(14, new Vector3(-5, -3, -4));
        return vector3s;

    }

    /**
     * Rotations per slot. The inner columns turn ±25 and the outer columns ±55 about Y, matching
     * their x sign, and the upper row tilts -30 about Z. They go into a list of their own, so that
     * they never land among the locations.
     */
    public static ArrayList<Vector3> rotateGlobesToCamera() {
        // Built fresh on each call.
        ArrayList<Vector3> rotations = new ArrayList<>();
        rotations.add(0, new Vector3(0, 0, 0));
        rotations.add(1, new Vector3(0, -25, 0));
        rotations.add(2, new Vector3(0, 25, 0));
        rotations.add(3, new Vector3(0, 55, 0));
        rotations.add(4, new Vector3(0, -55, 0));
        rotations.add(5, new Vector3(0, 0, -30));
        rotations.add(6, new Vector3(0, -25, -30));
        rotations.add(7, new Vector3(0, 25, -30));
        rotations.add(8, new Vector3(0, 55, -30));
        rotations.add(9, new Vector3(0, -55, -30));

        // The lower row tilts +30 about Z, mirroring the upper row.
        rotations.add(10, new Vector3(0, 0, 30));
        rotations.add(11, new Vector3(0, -25, 30));
        rotations.add(12, new Vector3(0, 25, 30));
        rotations.add(13, new Vector3(0, 55, 30));
        rotations.add(14, new Vector3(0, -55, 30));
        return rotations;

    }
}
