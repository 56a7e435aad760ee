package org.rajawali3d.postprocessing.passes;

import org.rajawali3d.postprocessing.APass;

/** Stand-in for the Rajawali 3D engine's effect pass, the base of its blur pass. */
public class EffectPass extends APass
{
}
