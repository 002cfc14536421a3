package com.elranex.sdk.visual.options;

import com.elranex.sdk.visual.VisualException;

/**
 * Interface used by VisualOptionsFactory to create visual options whose
 * implementations live in a separate JAR file. The factory methods such
 * as createAreaOptions() delegate to an instance of this interface.
 */
public interface VisualOptionsProxy
{
   /**
    * This method will return a string representing the library
    * name(s) that have been plugged into VisualOptionsFactory
    * to handle options for GUI visuals.
    *
    * @return  the name of the option "package".
    *
    * @throws   VisualException
    */
   public String getName() throws VisualException;

   /**
    * Create implementation of the AreaVisualOptions interface.
    *
    * @return  implementation of the AreaVisualOptions interface
    *
    * @throws   VisualException
    */
   public AreaVisualOptions createAreaOptions() throws VisualException;

   /**
    * Create implementation of the AreaDistributionVisualOptions interface.
    *
    * @return  implementation of the AreaDistributionVisualOptions interface
    *
    * @throws   VisualException
    */
   public AreaDistributionVisualOptions createAreaDistributionOptions() throws VisualException;

   /**
    * Create implementation of the BarGraphVisualOptions interface.
    *
    * @return  implementation of the BarGraphVisualOptions interface
    *
    * @throws   VisualException
    */
   public BarGraphVisualOptions createBarGraphOptions() throws VisualException;

   /**
    * Create implementation of the RelationBarGraphVisualOptions interface.
    *
    * @return  implementation of the RelationBarGraphVisualOptions interface
    *
    * @throws   VisualException
    */
   public RelationBarGraphVisualOptions createRelationBarGraphOptions() throws VisualException;

   /**
    * Create implementation of the HistoryVisualOptions interface.
    *
    * @return  implementation of the HistoryVisualOptions interface
    *
    * @throws   VisualException
    */
   public HistoryVisualOptions createHistoryOptions() throws VisualException;

   /**
    * Create implementation of the ParallelCoordinateVisualOptions interface.
    *
    * @return  implementation of the ParallelCoordinateVisualOptions interface
    *
    * @throws   VisualException
    */
   public ParallelCoordinateVisualOptions createParallelCoordinateOptions() throws VisualException;

   /**
    * Create implementation of the LineVisualOptions interface.
    *
    * @return  implementation of the LineVisualOptions interface
    *
    * @throws   VisualException
    */
   public LineVisualOptions createLineOptions() throws VisualException;

   /**
    * Create implementation of the ValueVisualOptions interface.
    *
    * @return  implementation of the ValueVisualOptions interface
    *
    * @throws   VisualException
    */
   public ValueVisualOptions createValueOptions() throws VisualException;

   /**
    * Create implementation of the Scatter2VisualOptions interface.
    *
    * @return  implementation of the Scatter2VisualOptions interface
    *
    * @throws   VisualException
    */
   public Scatter2VisualOptions createScatter2Options() throws VisualException;

   /**
    * Create implementation of the FrequencyVisualOptions interface.
    *
    * @return  implementation of the FrequencyVisualOptions interface
    *
    * @throws   VisualException
    */
   public FrequencyVisualOptions createFrequencyOptions() throws VisualException;

   /**
    * Create implementation of the CumulativeVisualOptions interface.
    *
    * @return  implementation of the CumulativeVisualOptions interface
    *
    * @throws   VisualException
    */
   public CumulativeVisualOptions createCumulativeOptions() throws VisualException;

   /**
    * Create implementation of the Scatter3VisualOptions interface.
    *
    * @return  implementation of the Scatter3VisualOptions interface
    *
    * @throws   VisualException
    */
   public Scatter3VisualOptions createScatter3Options() throws VisualException;

   /**
    * Create implementation of the ParetoVisualOptions interface.
    *
    * @return  implementation of the ParetoVisualOptions interface
    *
    * @throws   VisualException
    */
   public ParetoVisualOptions createParetoOptions() throws VisualException;

   /**
    * Create implementation of the ContourVisualOptions interface.
    *
    * @return  implementation of the ContourVisualOptions interface
    *
    * @throws   VisualException
    */
   public ContourVisualOptions createContourOptions() throws VisualException;

   /**
    * Create implementation of the SurfaceVisualOptions interface.
    *
    * @return  implementation of the SurfaceVisualOptions interface
    *
    * @throws   VisualException
    */
   public SurfaceVisualOptions createSurfaceOptions() throws VisualException;

   /**
    * Create implementation of the PieVisualOptions interface.
    *
    * @return  implementation of the PieVisualOptions interface
    *
    * @throws   VisualException
    */
   public PieVisualOptions createPieOptions() throws VisualException;

   /**
    * Create implementation of the RadarVisualOptions interface.
    *
    * @return  implementation of the RadarVisualOptions interface
    *
    * @throws   VisualException
    */
   public RadarVisualOptions createRadarOptions() throws VisualException;

   /**
    * Create implementation of the MatrixLineVisualOptions interface.
    *
    * @return  implementation of the MatrixLineVisualOptions interface
    *
    * @throws   VisualException
    */
   public MatrixLineVisualOptions createMatrixLineOptions() throws VisualException;

   /**
    * Create implementation of the MatrixScatter2VisualOptions interface.
    *
    * @return  implementation of the MatrixScatter2VisualOptions interface
    *
    * @throws   VisualException
    */
   public MatrixScatter2VisualOptions createMatrixScatter2Options() throws VisualException;

   /**
    * Create implementation of the MatrixScatter3VisualOptions interface.
    *
    * @return  implementation of the MatrixScatter3VisualOptions interface
    *
    * @throws   VisualException
    */
   public MatrixScatter3VisualOptions createMatrixScatter3Options() throws VisualException;

   /**
    * Create implementation of the MatrixContourVisualOptions interface.
    *
    * @return  implementation of the MatrixContourVisualOptions interface
    *
    * @throws   VisualException
    */
   public MatrixContourVisualOptions createMatrixContourOptions() throws VisualException;

   /**
    * Create implementation of the MatrixSurfaceVisualOptions interface.
    *
    * @return  implementation of the MatrixSurfaceVisualOptions interface
    *
    * @throws   VisualException
    */
   public MatrixSurfaceVisualOptions createMatrixSurfaceOptions() throws VisualException;

   /**
    * Create implementation of the GridLineVisualOptions interface.
    *
    * @return  implementation of the GridLineVisualOptions interface
    *
    * @throws   VisualException
    */
   public GridLineVisualOptions createGridLineOptions() throws VisualException;

   /**
    * Create implementation of the GridScatter2VisualOptions interface.
    *
    * @return  implementation of the GridScatter2VisualOptions interface
    *
    * @throws   VisualException
    */
   public GridScatter2VisualOptions createGridScatter2Options() throws VisualException;

   /**
    * Create implementation of the GridScatter3VisualOptions interface.
    *
    * @return  implementation of the GridScatter3VisualOptions interface
    *
    * @throws   VisualException
    */
   public GridScatter3VisualOptions createGridScatter3Options() throws VisualException;

   /**
    * Create implementation of the GridContourVisualOptions interface.
    *
    * @return  implementation of the GridContourVisualOptions interface
    *
    * @throws   VisualException
    */
   public GridContourVisualOptions createGridContourOptions() throws VisualException;

   /**
    * Create implementation of the GridSurfaceVisualOptions interface.
    *
    * @return  implementation of the GridSurfaceVisualOptions interface
    *
    * @throws   VisualException
    */
   public GridSurfaceVisualOptions createGridSurfaceOptions() throws VisualException;

   /**
    * Create implementation of the TableVisualOptions interface.
    *
    * @return  implementation of the TableVisualOptions interface
    *
    * @throws   VisualException
    */
   public TableVisualOptions createTableOptions() throws VisualException;

   /**
    * Creates a new implementation of the
    * ImageVisualOptions interface.
    *
    * @return  the new implementation
    * @throws VisualException
    */
   public ImageVisualOptions createImageOptions()
      throws VisualException;

   /**
    * Creates a new implementation of the
    * SixSigmaVisualOptions interface.
    *
    * @return  the new implementation
    * @throws VisualException
    */
   public SixSigmaVisualOptions createSixSigmaOptions()
      throws VisualException;
}
