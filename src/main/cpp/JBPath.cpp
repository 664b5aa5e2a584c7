// Native part of com.privodex.lib.engine.JBPath: polygon clipping, offsetting and hole removal over
// Clipper (Debian's libpolyclipping). One static, non-thread-safe store: subject and clip polygons
// in, result polygons out, emptied by nativeClear. Coordinates are scaled by the precision the Java
// side sends and rounded to Clipper's integers.
#include <jni.h>
#include <cmath>
#include <polyclipping/clipper.hpp>

using namespace ClipperLib;

static Paths subject, clip, result;

// The Java codes: clip 0 Intersection, 1 Difference; fill 0 EvenOdd, 1 NonZero, 2 Negative, 3 Positive.
static PolyFillType fillRule(jint r) {
    return r == 1 ? pftNonZero : r == 2 ? pftNegative : r == 3 ? pftPositive : pftEvenOdd;
}

extern "C" {

JNIEXPORT void JNICALL Java_com_privodex_lib_engine_JBPath_nativeAddPolygon(JNIEnv *env, jclass, jboolean isTarget,
        jfloatArray xs, jfloatArray ys, jfloat precision) {
    jsize n = env->GetArrayLength(xs);
    jfloat *x = env->GetFloatArrayElements(xs, nullptr), *y = env->GetFloatArrayElements(ys, nullptr);
    Path path;
    for (jsize i = 0; i < n; i++) path.push_back(IntPoint((cInt) std::llround(x[i] * precision), (cInt) std::llround(y[i] * precision)));
    env->ReleaseFloatArrayElements(xs, x, JNI_ABORT);
    env->ReleaseFloatArrayElements(ys, y, JNI_ABORT);
    (isTarget ? subject : clip).push_back(path);
}

JNIEXPORT void JNICALL Java_com_privodex_lib_engine_JBPath_nativeClear(JNIEnv *, jclass) {
    subject.clear(); clip.clear(); result.clear();
}

JNIEXPORT void JNICALL Java_com_privodex_lib_engine_JBPath_nativeClipPath(JNIEnv *, jclass, jint clipType, jint fill1, jint fill2) {
    Clipper c;
    c.AddPaths(subject, ptSubject, true);
    c.AddPaths(clip, ptClip, true);
    c.Execute(clipType == 1 ? ctDifference : ctIntersection, result, fillRule(fill1), fillRule(fill2));
}

JNIEXPORT jint JNICALL Java_com_privodex_lib_engine_JBPath_nativeGetResultNumberOfPolygon(JNIEnv *, jclass) {
    return (jint) result.size();
}

JNIEXPORT jint JNICALL Java_com_privodex_lib_engine_JBPath_nativeGetResultNumberOfPointsInPolygon(JNIEnv *, jclass, jint i) {
    return (jint) result[i].size();
}

JNIEXPORT void JNICALL Java_com_privodex_lib_engine_JBPath_nativeGetResultPolygon(JNIEnv *env, jclass, jint i,
        jfloatArray xs, jfloatArray ys, jfloat precision) {
    jfloat *x = env->GetFloatArrayElements(xs, nullptr), *y = env->GetFloatArrayElements(ys, nullptr);
    for (size_t j = 0; j < result[i].size(); j++) {
        x[j] = (jfloat) (result[i][j].X / precision);
        y[j] = (jfloat) (result[i][j].Y / precision);
    }
    env->ReleaseFloatArrayElements(xs, x, 0);
    env->ReleaseFloatArrayElements(ys, y, 0);
}

// JBPath sends only closed subpaths (it counts them at CLOSE), so they are offset as closed polygons:
// a positive delta grows them, a negative one shrinks them. The end type would only shape open paths.
JNIEXPORT void JNICALL Java_com_privodex_lib_engine_JBPath_nativeOffsetPath(JNIEnv *, jclass, jfloat delta, jint joinType,
        jint, jfloat miterLimit, jfloat precision) {
    ClipperOffset o(miterLimit);
    o.AddPaths(subject, joinType == 1 ? jtRound : joinType == 2 ? jtMiter : jtSquare, etClosedPolygon);
    o.Execute(result, delta * precision);
}

// Keeps only the outer contours of the union of the subject polygons.
JNIEXPORT void JNICALL Java_com_privodex_lib_engine_JBPath_nativeRemoveHoleFromPath(JNIEnv *, jclass) {
    Clipper c;
    PolyTree tree;
    c.AddPaths(subject, ptSubject, true);
    c.Execute(ctUnion, tree, pftNonZero, pftNonZero);
    result.clear();
    for (PolyNode *node : tree.Childs) result.push_back(node->Contour);
}

}
