/*
 * Plain holder for one albarán's fields and picking counters, with dia set to the time of
 * creation.
 */
package com.brirelia.intracloud.brirelia;

import java.util.Date;

public class cAlbaran {
    int Comidas;
    String Beneficiario;
    String Dieta;
    String idAlbaran;
    String Familiar;
    String Observaciones;
    Date dia = new Date();
    int PlatosPorComida;
    int platosPicking;
    int comidasPicking;
    int finalizado;
}
