package com.weltatro.escrituras.service;

import java.io.File;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

import javafx.application.Platform;
import javafx.scene.control.Alert;

/**
 * Controla el período de prueba: la fecha del primer inicio se guarda encriptada en la carpeta
 * de datos y cada inicio la compara con la fecha actual.
 */
public class LicenciaService {

    private static final int DIAS_PRUEBA = 30;

    private final EncryptionService encryptionService = new EncryptionService();

    /**
     * Dentro del período de prueba el inicio continúa; vencido, avisa al usuario y termina el
     * programa antes de abrir la ventana principal.
     */
    public void verificarEstadoPrueba() {
        if (!periodoPruebaVigente()) {
            Alert alert = new Alert(Alert.AlertType.ERROR);
            alert.setTitle("Período de prueba finalizado");
            alert.setHeaderText(null);
            alert.setContentText("⛔ El período de prueba de " + DIAS_PRUEBA + " días ha finalizado. La aplicación se cerrará.");
            alert.showAndWait();
            Platform.exit();
            System.exit(1);
        }
    }

    /**
     * Registra la fecha de inicio en el primer uso. Una fecha ilegible cuenta como vencida.
     */
    boolean periodoPruebaVigente() {
        File archivo = AlmacenLocal.archivo("licencia.dat");
        LocalDate hoy = LocalDate.now();
        try {
            if (!archivo.exists()) {
                encryptionService.guardarEncriptado(archivo, hoy.toString());
                return true;
            }
            LocalDate inicio = LocalDate.parse(encryptionService.desencriptarArchivo(archivo).trim());
            return ChronoUnit.DAYS.between(inicio, hoy) < DIAS_PRUEBA;
        } catch (Exception e) {
            System.err.println("❌ Error al verificar el período de prueba: " + e.getMessage());
            return false;
        }
    }
}
