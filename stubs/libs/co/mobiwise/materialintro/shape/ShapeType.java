// Stand-in for the MaterialIntroView library's focus shape: no registry serves it. The stand-in
// overlay draws no shape, so the value is accepted and not used.
package co.mobiwise.materialintro.shape;

public enum ShapeType { CIRCLE, RECTANGLE }
