// Stand-in for the MaterialIntroView library's focus position: no registry serves it. The stand-in
// overlay draws no focus, so the value is accepted and not used.
package co.mobiwise.materialintro.shape;

public enum FocusGravity { CENTER }
