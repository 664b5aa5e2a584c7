/*
 * Describes eight texture orientations, each a quarter-turn rotation with or without a mirror
 * flip, and converts between them and a JBOrientation/JBFlip pair. getTransformMode builds a mode
 * from an orientation plus extra degrees and then applies a flip. getOrientation and getFlip split
 * a mode back into a rotation and a vertical-axis flip, so feeding them into getTransformMode
 * gives back the same mode. rotate and flip build on that round trip to change one part while
 * keeping the other.
 */
package com.privodex.lib.gl.model;

import com.privodex.lib.others.JBFlip;
import com.privodex.lib.others.JBOrientation;

public enum JBGLTransformMode {

    NONE,
    ROTATE_LEFT,
    ROTATE_RIGHT,
    ROTATE_UPDOWN,
    FLIP_VERTICAL_AXIS,
    FLIP_HORIZONTAL_AXIS,
    ROTATE_RIGHT_FLIP_VERTICAL_AXIS,
    ROTATE_RIGHT_FLIP_HORIZONTAL_AXIS;

    public static final int TEXTURE_TRANSFORM_ROTATION = 90;
    public static final int DEFAULT_TRANSFORM_ROTATION = 0;
    public static final int DEFAULT_MULTIPLY = 1;

    /**
     * Every flipped mode reports VERTICAL_AXIS, including FLIP_HORIZONTAL_AXIS, because each
     * flipped mode is encoded as some rotation plus a vertical-axis flip.
     */
    public JBFlip getFlip() {

        if (this == NONE || this == ROTATE_LEFT || this == ROTATE_RIGHT || this == ROTATE_UPDOWN) {
            return JBFlip.NONE;
        }

        return JBFlip.VERTICAL_AXIS;

    }

    /**
     * Gives the rotation that, combined with a vertical-axis flip where getFlip says so,
     * reproduces this mode. For example, FLIP_HORIZONTAL_AXIS is 180 degrees plus a vertical flip,
     * and ROTATE_RIGHT_FLIP_HORIZONTAL_AXIS is 270 plus a vertical flip.
     */
    public JBOrientation getOrientation() {

        if (this == NONE || this == FLIP_VERTICAL_AXIS) {
            return JBOrientation.DEGREE_0;
        }

        if (this == ROTATE_RIGHT || this == ROTATE_RIGHT_FLIP_VERTICAL_AXIS) {
            return JBOrientation.DEGREE_90;
        }

        if (this == ROTATE_UPDOWN || this == FLIP_HORIZONTAL_AXIS) {
            return JBOrientation.DEGREE_180;
        }

        return JBOrientation.DEGREE_270;

    }

    public static JBGLTransformMode getTransformMode(JBOrientation orientation, JBFlip flip) {

        return getTransformMode(orientation, flip, DEFAULT_TRANSFORM_ROTATION, DEFAULT_MULTIPLY);

    }

    public static JBGLTransformMode getTransformMode(JBOrientation orientation, JBFlip flip, int rotation) {

        return getTransformMode(orientation, flip, rotation, DEFAULT_MULTIPLY);

    }

    /**
     * The degree sum is the orientation value times rotationMultiply, plus rotation. Example: 270
     * plus 180 gives 450, which reduces to 90 and yields ROTATE_RIGHT. A sum that is not exactly
     * 90, 180 or 270 after reduction, such as 0 or 45, yields NONE.
     */
    public static JBGLTransformMode getTransformMode(JBOrientation orientation, JBFlip flip, int rotation, int rotationMultiply) {

        int degree = orientation.asInt() * rotationMultiply + rotation;

        // A negative sum is wrapped by a single 360, so -90 becomes 270 and gives ROTATE_LEFT.
        if (degree < 0) {
            degree += 360;
        } else {
            degree = degree % 360;
        }

        JBGLTransformMode mode;

        if (degree == 90) {
            mode = ROTATE_RIGHT;
        } else if (degree == 180) {
            mode = ROTATE_UPDOWN;
        } else if (degree == 270) {
            mode = ROTATE_LEFT;
        } else {
            mode = NONE;
        }

        // The flip is applied after the rotation is chosen, so the result is the rotated mode
        // mirrored.
        if (flip.isFlip()) {
            mode = flipTransformMode(mode, flip);
        }

        return mode;

    }

    public static JBGLTransformMode flipTransformMode(JBGLTransformMode mode) {

        return flipTransformMode(mode, JBFlip.VERTICAL_AXIS);

    }

    /**
     * Applying the same flip twice returns the starting mode; for example, NONE becomes
     * FLIP_VERTICAL_AXIS and then NONE again. A flip that is neither axis leaves the mode
     * unchanged. The default branches are reached by no enum value, because all eight constants
     * have cases.
     */
    public static JBGLTransformMode flipTransformMode(JBGLTransformMode mode, JBFlip flip) {

        if (flip == JBFlip.VERTICAL_AXIS) {
            switch (mode) {
                case NONE:
                    mode = FLIP_VERTICAL_AXIS;
                    break;
                case ROTATE_UPDOWN:
                    mode = FLIP_HORIZONTAL_AXIS;
                    break;
                case ROTATE_LEFT:
                    mode = ROTATE_RIGHT_FLIP_HORIZONTAL_AXIS;
                    break;
                case ROTATE_RIGHT:
                    mode = ROTATE_RIGHT_FLIP_VERTICAL_AXIS;
                    break;

                case FLIP_VERTICAL_AXIS:
                    mode = NONE;
                    break;
                case FLIP_HORIZONTAL_AXIS:
                    mode = ROTATE_UPDOWN;
                    break;
                case ROTATE_RIGHT_FLIP_VERTICAL_AXIS:
                    mode = ROTATE_RIGHT;
                    break;
                case ROTATE_RIGHT_FLIP_HORIZONTAL_AXIS:
                    mode = ROTATE_LEFT;
                    break;
                default:
                    mode = NONE;
                    break;
            }
        } else if (flip == JBFlip.HORIZONTAL_AXIS) {
            switch (mode) {
                case NONE:
                    mode = FLIP_HORIZONTAL_AXIS;
                    break;
                case ROTATE_UPDOWN:
                    mode = FLIP_VERTICAL_AXIS;
                    break;
                case ROTATE_LEFT:
                    mode = ROTATE_RIGHT_FLIP_VERTICAL_AXIS;
                    break;
                case ROTATE_RIGHT:
                    mode = ROTATE_RIGHT_FLIP_HORIZONTAL_AXIS;
                    break;

                case FLIP_VERTICAL_AXIS:
                    mode = ROTATE_UPDOWN;
                    break;
                case FLIP_HORIZONTAL_AXIS:
                    mode = NONE;
                    break;
                case ROTATE_RIGHT_FLIP_VERTICAL_AXIS:
                    mode = ROTATE_LEFT;
                    break;
                case ROTATE_RIGHT_FLIP_HORIZONTAL_AXIS:
                    mode = ROTATE_RIGHT;
                    break;
                default:
                    mode = NONE;
                    break;
            }
        }

        return mode;

    }

    /**
     * Modes without a quarter turn map to themselves. Each quarter-turn mode swaps with a flipped
     * counterpart: ROTATE_LEFT with ROTATE_RIGHT_FLIP_VERTICAL_AXIS, and ROTATE_RIGHT with
     * ROTATE_RIGHT_FLIP_HORIZONTAL_AXIS. Applying the mapping twice gives back the input.
     */
    public static JBGLTransformMode getInvertTransformMode(JBGLTransformMode mode) {

        JBGLTransformMode transformMode;

        switch (mode) {
            case NONE:
                transformMode = NONE;
                break;
            case ROTATE_UPDOWN:
                transformMode = ROTATE_UPDOWN;
                break;
            case ROTATE_LEFT:
                transformMode = ROTATE_RIGHT_FLIP_VERTICAL_AXIS;
                break;
            case ROTATE_RIGHT:
                transformMode = ROTATE_RIGHT_FLIP_HORIZONTAL_AXIS;
                break;
            case FLIP_VERTICAL_AXIS:
                transformMode = FLIP_VERTICAL_AXIS;
                break;
            case FLIP_HORIZONTAL_AXIS:
                transformMode = FLIP_HORIZONTAL_AXIS;
                break;
            case ROTATE_RIGHT_FLIP_VERTICAL_AXIS:
                transformMode = ROTATE_LEFT;
                break;
            case ROTATE_RIGHT_FLIP_HORIZONTAL_AXIS:
                transformMode = ROTATE_RIGHT;
                break;
            default:
                transformMode = NONE;
                break;
        }

        return transformMode;

    }

    /**
     * Adds degree to this mode's rotation and keeps its flip. For example, FLIP_VERTICAL_AXIS
     * rotated by 90 gives ROTATE_RIGHT_FLIP_VERTICAL_AXIS.
     */
    public JBGLTransformMode rotate(int degree) {

        return JBGLTransformMode.getTransformMode(
                this.getOrientation(),
                this.getFlip(),
                degree);
    }

    /**
     * Keeps only this mode's rotation: any existing flip is dropped and the given flip is applied
     * to the bare rotation.
     */
    public JBGLTransformMode flip(JBFlip flip) {

        return JBGLTransformMode.getTransformMode(
                this.getOrientation(),
                flip);

    }

}
