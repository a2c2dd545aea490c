/*
 * Holds the ordered list of drawable and color resource ids that Prefs.applyBackground indexes by
 * position to paint the logo background.
 */
package app.prefs;

import info.syviren.weatheralarms.R;

/**
 * Clase con los iconos de fondo.
 */
public abstract class IconIds {

    /**
     * Order matters, because saved background positions are indexes into this array.
     */
    public static final int[] iconIds = {
            R.drawable.tiempo_icono,
            R.drawable.tiempo_icono3,
            R.drawable.tiempo_icono4,
            R.drawable.tiempo_icono2,
            R.drawable.nubes_blancas,
            R.drawable.nubes_color,
            R.drawable.tiempo_icono5,
            R.color.background_sky,
            R.color.background_sea,
            R.color.background_sand,
            R.color.background_slate
    };
}
