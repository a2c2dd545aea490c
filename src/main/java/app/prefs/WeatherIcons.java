/*
 * Turns weather data strings into drawable ids: wind direction codes become arrow icons, and
 * weather icon codes become one of two picture sets. The set is chosen by the icon type cached in
 * Prefs. Before Prefs.loadSettings runs, that cached type is 0, which picks the first set.
 */
package app.prefs;

import info.syviren.weatheralarms.R;

/**
 * Clase con los iconos del tiempo.
 */
public abstract class WeatherIcons {

    /**
     * Collapses the sixteen compass points onto eight arrows: each three-letter point goes to its
     * nearest diagonal, so ENE and NNE both give icono_ne. Any other string, including lower case
     * and empty, gets icono_leve. A null direction throws NullPointerException from the string
     * switch.
     */
    public static int iconForWind(String direction) {
        switch (direction) {
            case "N":
                return R.drawable.icono_n;
            case "E":
                return R.drawable.icono_e;
            case "S":
                return R.drawable.icono_s;
            case "W":
                return R.drawable.icono_w;
            case "NE":
            case "NNE":
            case "ENE":
                return R.drawable.icono_ne;
            case "SE":
            case "SSE":
            case "ESE":
                return R.drawable.icono_se;
            case "NW":
            case "NNW":
            case "WNW":
                return R.drawable.icono_nw;
            case "SW":
            case "SSW":
            case "WSW":
                return R.drawable.icono_sw;
            default:
                return R.drawable.icono_leve;
        }
    }

    /**
     * Branches on the code first, then on iconType: 0 picks the drawables ending in 01, 1 picks
     * the others, and any other type leaves the -1 sentinel. Clear sky, few clouds and rain
     * compare the full code, so only the d and n suffixes match. The other groups compare only the
     * first two characters, so "04n" with type 1 gives nubesrotas. A code shorter than two
     * characters that misses the exact matches throws StringIndexOutOfBoundsException, and a null
     * code throws NullPointerException.
     */
    public static int iconForCode(String iconId) {
        int imgResourceId = -1;
        int iconType = Prefs.getIconType();
        if (iconId.equals("01d")) { //Despejado dia
            if (iconType == 0) {
                imgResourceId = R.drawable.tiempodespejadodia01;
            } else if (iconType == 1) {
                imgResourceId = R.drawable.tiempodespejadodia;
            }
        } else if (iconId.equals("01n")) { //Despejado noche
            if (iconType == 0) {
                imgResourceId = R.drawable.tiempodespejadonoche01;
            } else if (iconType == 1) {
                imgResourceId = R.drawable.tiempodespejadonoche;
            }
        } else if (iconId.equals("02d")) { //Pocas nubes dia
            if (iconType == 0) {
                imgResourceId = R.drawable.pocasnubesdia01;
            } else if (iconType == 1) {
                imgResourceId = R.drawable.pocasnubesdia;
            }
        } else if (iconId.equals("02n")) { //Pocas nubes noche
            if (iconType == 0) {
                imgResourceId = R.drawable.pocasnubesnoche01;
            } else if (iconType == 1) {
                imgResourceId = R.drawable.pocasnubesnoche;
            }
        } else if (iconId.substring(0, 2).equals("03")) { //Nubes
            if (iconType == 0) {
                imgResourceId = R.drawable.nubes01;
            } else if (iconType == 1) {
                imgResourceId = R.drawable.nubes;
            }
        } else if (iconId.substring(0, 2).equals("04")) { //Nubes rotas
            if (iconType == 0) {
                imgResourceId = R.drawable.nubesrotas01;
            } else if (iconType == 1) {
                imgResourceId = R.drawable.nubesrotas;
            }
        } else if (iconId.substring(0, 2).equals("09")) { //Lluvia fuerte
            if (iconType == 0) {
                imgResourceId = R.drawable.lluviafuerte01;
            } else if (iconType == 1) {
                imgResourceId = R.drawable.lluviafuerte;
            }
        } else if (iconId.equals("10d")) { //Lluvia dia
            if (iconType == 0) {
                imgResourceId = R.drawable.lluviadia01;
            } else if (iconType == 1) {
                imgResourceId = R.drawable.lluviadia;
            }
        } else if (iconId.equals("10n")) { //Lluvia noche
            if (iconType == 0) {
                imgResourceId = R.drawable.lluvianoche01;
            } else if (iconType == 1) {
                imgResourceId = R.drawable.lluvianoche;
            }
        } else if (iconId.substring(0, 2).equals("11")) { //Tormentas
            if (iconType == 0) {
                imgResourceId = R.drawable.tormenta01;
            } else if (iconType == 1) {
                imgResourceId = R.drawable.tormenta;
            }
        } else if (iconId.substring(0, 2).equals("13")) { //Nieve
            if (iconType == 0) {
                imgResourceId = R.drawable.nieve01;
            } else if (iconType == 1) {
                imgResourceId = R.drawable.nieve;
            }
        } else if (iconId.substring(0, 2).equals("50")) { //Niebla
            if (iconType == 0) {
                imgResourceId = R.drawable.niebla01;
            } else if (iconType == 1) {
                imgResourceId = R.drawable.niebla;
            }
        }
        //Imagen transparente
        if (imgResourceId == -1) {
            imgResourceId = -1;
        }
        // Unknown codes and unknown icon types end up as the transparent image, so the result is
        // never -1.
        return imgResourceId != -1 ? imgResourceId : R.drawable.transparente;
    }
}
