/*
 * Builds a JavaFX dashboard pane showing document-generation figures from a MetricsService: three
 * KPI cards, a line chart of totals per period and a pie chart of totals per template. The
 * constructor lays out the header, cards and charts, and the builder methods store the value
 * labels and charts in fields. refrescarMetricas reads the service and rewrites those fields in
 * place, so it can only run after the builders have assigned them. The constructor calls it once
 * at the end, and the refresh button calls it again on demand.
 */
package com.weltatro.escrituras.ui;

import com.weltatro.escrituras.model.DocumentMetric;
import com.weltatro.escrituras.service.MetricsService;

import java.util.List;
import java.util.Map;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.chart.CategoryAxis;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.PieChart;
import javafx.scene.chart.XYChart;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

public class MetricsView extends VBox {

    private final MetricsService metricsService;

    // Componentes de la Interfaz
    private Label lblTotalDocsVal;
    private Label lblLotesVal;
    private Label lblTiempoAhorradoVal;
    /**
     * Created once by the chart builders and reused; each refresh replaces the charts' data, not
     * the charts themselves.
     */
    private LineChart<String, Number> lineChart;
    private PieChart pieChart;

    public MetricsView(MetricsService metricsService) {
        this.metricsService = metricsService;
        setSpacing(20);
        setPadding(new Insets(20));

        // 1. Cabecera con botón de refresco
        HBox header = new HBox(15);
        header.setAlignment(Pos.CENTER_LEFT);
        Label title = new Label("📊 Panel de Métricas y Rendimiento Notarial");
        title.setStyle("-fx-font-size: 20px; -fx-font-weight: bold; -fx-text-fill: black;");

        Region spacer = new Region();
        // The growing empty region takes all spare width, which pushes the refresh button to the
        // right edge of the header.
        HBox.setHgrow(spacer, Priority.ALWAYS);

        Button btnRefresh = new Button("🔄 Actualizar Datos");
        btnRefresh.setStyle("-fx-background-color: #2563eb; -fx-text-fill: white; -fx-font-weight: bold; -fx-padding: 8 15; -fx-background-radius: 6;");
        btnRefresh.setOnAction(e -> refrescarMetricas());

        header.getChildren().addAll(title, spacer, btnRefresh);

        // 2. Cuadrícula de Tarjetas Estadísticas (KPIs)
        HBox kpiContainer = createKpiCards();

        // 3. Contenedor de Gráficas
        HBox chartsContainer = new HBox(20);
        chartsContainer.setAlignment(Pos.CENTER);
        
        VBox lineBox = createLineChartBox();
        VBox pieBox = createPieChartBox();

        HBox.setHgrow(lineBox, Priority.ALWAYS);
        HBox.setHgrow(pieBox, Priority.ALWAYS);

        chartsContainer.getChildren().addAll(lineBox, pieBox);

        getChildren().addAll(header, kpiContainer, chartsContainer);

        // Runs last because it writes to the labels and charts created above; called any earlier,
        // those fields would still be null.
        refrescarMetricas();
    }

    private HBox createKpiCards() {
        HBox box = new HBox(15);
        
        // Placeholder texts that show until the first refresh overwrites them.
        lblTotalDocsVal = new Label("0");
        lblLotesVal = new Label("0");
        lblTiempoAhorradoVal = new Label("0 hrs");

        box.getChildren().addAll(
                createCard("Total Documentos Generados", lblTotalDocsVal, "#2563eb"),
                createCard("Lotes CSV Procesados", lblLotesVal, "#10b981"),
                createCard("Tiempo Estimado Ahorrado", lblTiempoAhorradoVal, "#f59e0b")
        );
        return box;
    }

    private VBox createCard(String title, Label valueLabel, String accentColor) {
        VBox card = new VBox(5);
        card.setPadding(new Insets(15));
        // Border widths 0 0 0 4px draw the accent color only on the card's left edge.
        card.setStyle("-fx-background-color: #1e293b; -fx-background-radius: 8px; -fx-border-color: " + accentColor + "; -fx-border-width: 0 0 0 4px; -fx-border-radius: 8px;");
        HBox.setHgrow(card, Priority.ALWAYS);

        Label lblTitle = new Label(title);
        lblTitle.setStyle("-fx-font-size: 12px; -fx-text-fill: #94a3b8;");
        
        // Styles the caller's label directly, so the Label held in a field is the same object
        // later updated with figures.
        valueLabel.setStyle("-fx-font-size: 22px; -fx-font-weight: bold; -fx-text-fill: white;");
        
        card.getChildren().addAll(lblTitle, valueLabel);
        return card;
    }

    private VBox createLineChartBox() {
        CategoryAxis xAxis = new CategoryAxis();
        xAxis.setLabel("Período");
        NumberAxis yAxis = new NumberAxis();
        yAxis.setLabel("Documentos");

        lineChart = new LineChart<>(xAxis, yAxis);
        lineChart.setTitle("Evolución de Generación");
        lineChart.setLegendVisible(true);

        VBox card = new VBox(lineChart);
        card.setPadding(new Insets(10));
        card.setStyle("-fx-background-color: white; -fx-background-radius: 8px;");
        return card;
    }

    private VBox createPieChartBox() {
        pieChart = new PieChart();
        pieChart.setTitle("Distribución por Plantilla");
        
        VBox card = new VBox(pieChart);
        card.setPadding(new Insets(10));
        card.setStyle("-fx-background-color: white; -fx-background-radius: 8px;");
        return card;
    }

    public void refrescarMetricas() {
        List<DocumentMetric> todas = metricsService.obtenerTodas();

        // 1. Actualizar KPIs
        int totalDocs = todas.stream().mapToInt(DocumentMetric::getCantidadDocumentos).sum();
        // The document total sums each metric's document count, while the lot count counts metrics
        // flagged as lots whatever their size; an empty list gives 0 for both.
        long totalLotes = todas.stream().filter(DocumentMetric::isEsLote).count();
        
        // Calcular horas ahorradas: 0.41 horas por cada documento generado
        double horasAhorradas = totalDocs * 0.41; // 0.41 horas es aprox 24.6 minutos

        // Saved time is totalDocs times 0.41 hours, e.g. 250 documents give 102.5 and show as
        // "~102.5 hrs"; %,d adds locale digit grouping, so 12345 may show as 12,345.
        lblTotalDocsVal.setText(String.format("%,d", totalDocs));
        lblLotesVal.setText(String.format("%,d", totalLotes));
        lblTiempoAhorradoVal.setText(String.format("~%.1f hrs", horasAhorradas));

        // 2. Actualizar LineChart
        lineChart.getData().clear();
        // Existing series are cleared just before this, so repeated refreshes don't stack
        // duplicate lines.
        XYChart.Series<String, Number> series = new XYChart.Series<>();
        series.setName("Documentos");
        
        Map<String, Integer> porMes = metricsService.obtenerTotalesPorMes();
        // Points are added in the map's iteration order, which becomes the left-to-right order of
        // the categories on the axis.
        for (Map.Entry<String, Integer> entry : porMes.entrySet()) {
            series.getData().add(new XYChart.Data<>(entry.getKey(), entry.getValue()));
        }
        lineChart.getData().add(series);

        // 3. Actualizar PieChart
        ObservableList<PieChart.Data> pieData = FXCollections.observableArrayList();
        Map<String, Integer> porPlantilla = metricsService.obtenerDistribucionPorPlantilla();
        for (Map.Entry<String, Integer> entry : porPlantilla.entrySet()) {
            pieData.add(new PieChart.Data(entry.getKey(), entry.getValue()));
        }
        // Replacing the whole list swaps every slice at once, so templates no longer reported drop
        // out.
        pieChart.setData(pieData);
    }
}
