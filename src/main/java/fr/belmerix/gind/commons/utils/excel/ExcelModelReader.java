/*
 * Turns an .xlsx workbook into generic models, one per category, checked against a merged
 * metamodel. Each sheet name gives a category and a concept type. The concept's metadata decides
 * which header names in the sheet's second row map to properties. Every later row becomes a node
 * of that type, and its cells turn into an id, geolocation coordinates or plain string properties.
 * All sheets of one category add nodes to the same model, and the reader keeps only the merged
 * metamodel between calls, so one instance can read many workbooks.
 */
package fr.belmerix.gind.commons.utils.excel;

import fr.belmerix.gind.commons.utils.lang.UncheckedException;
import fr.belmerix.gind.modeler.genericmodel.GJaxbGenericModel;
import fr.belmerix.gind.modeler.genericmodel.GJaxbNode;
import fr.belmerix.gind.modeler.genericmodel.GJaxbNode.Geolocation.ItemView.PredefinedShape;
import fr.belmerix.gind.modeler.genericmodel.GJaxbPoint;
import fr.belmerix.gind.modeler.genericmodel.GJaxbProperty;
import fr.belmerix.gind.modeler.metamodel.GJaxbEffectiveConceptType;
import fr.belmerix.gind.modeler.metamodel.GJaxbEffectiveMetaModel;
import fr.belmerix.gind.modeler.metamodel.GJaxbFormtypeType;
import fr.belmerix.gind.modeler.metamodel.GJaxbMetaProperty;
import fr.belmerix.gind.models.generic.modeler.effective_meta_model.EffectiveMetaModelHelper;
import fr.belmerix.gind.models.generic.modeler.generic_model.GenericModelHelper;
import fr.belmerix.gind.models.generic.modeler.meta_model.MetaModelHelper;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.CellValue;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExcelModelReader {
    
    private static Logger LOG = LoggerFactory.getLogger(ExcelModelReader.class);
    
    /**
     * Merged metamodel built once in the constructor; every sheet's concept is looked up in it by
     * local type name.
     */
    private GJaxbEffectiveMetaModel mm = null;
    
    /**
     * The given metamodels are merged once here; passing none hands the helper an empty list.
     */
    public ExcelModelReader(GJaxbEffectiveMetaModel... mms) throws Exception {
        mm = EffectiveMetaModelHelper.mergeEffectiveMetaModel(Arrays.asList(mms));
    }
    
    /**
     * Opens the file through its URL, and try-with-resources closes the stream once the workbook
     * has been read.
     */
    public Map<String, GJaxbGenericModel> read(File f) throws Exception {
        try (InputStream in = f.toURI().toURL().openStream()) {
            return read(in);
        }
    }
    
    /**
     * Reads every sheet in index order into one result map keyed by category. A sheet whose
     * concept is unknown still leaves a model, possibly empty, under its category.
     */
    public Map<String, GJaxbGenericModel> read(InputStream excelFile) throws Exception {
        Map<String, GJaxbGenericModel> res = new HashMap<String, GJaxbGenericModel>();
        // XSSFWorkbook reads only the XML-based .xlsx format.
        XSSFWorkbook workbook = new XSSFWorkbook(excelFile);
        for (int i = 0; i < workbook.getNumberOfSheets(); i++) {
            readSheet(workbook.getSheetAt(i), res);
        }
        workbook.close();
        return res;
    }
    
    private void readSheet(Sheet sheet, Map<String, GJaxbGenericModel> res) {
        // A sheet named "Network - Router" gives category "Network" and concept "Router". Text
        // after a second " - " is dropped, and a name without " - " makes the [1] index throw,
        // which ends the whole read.
        String category = sheet.getSheetName().split(" - ")[0].trim();
        String conceptName = sheet.getSheetName().split(" - ")[1].trim();
        
        // One evaluator per sheet, used only to compute formula id cells.
        FormulaEvaluator evaluator = sheet.getWorkbook().getCreationHelper().createFormulaEvaluator();
        
        // The category's model is created before the concept lookup, so several sheets of one
        // category add to the same model.
        if (res.get(category) == null) {
            res.put(category, new GJaxbGenericModel());
        }
        // For an unknown concept no row of the sheet is read.
        Optional<GJaxbEffectiveConceptType> metaNode = findMetaNode(conceptName);
        if (metaNode.isPresent()) {
            List<GJaxbMetaProperty> orderingMetaProps = getOrderingProperties(sheet, metaNode.get());
            
            LOG.debug("");
            Iterator<Row> iterator = sheet.iterator();
            while (iterator.hasNext()) {
                Row currentRow = iterator.next();
                // Row indexes 0 and 1 are skipped: the header is row index 1 and data starts at
                // index 2. The row iterator yields only rows that exist in the sheet.
                if (currentRow.getRowNum() > 1) {
                    
                    int col = 0;
                    // Each data row gets a new node of the sheet's concept type. A sheet with no
                    // id column keeps every row, each with a null id.
                    GJaxbNode node = new GJaxbNode();
                    node.setType(metaNode.get().getType());
                    boolean emptyLine = false;
                    // Columns are matched to properties by position: the n-th collected header
                    // property reads column n. A column whose header matches nothing is not read.
                    for (GJaxbMetaProperty metaProp : orderingMetaProps) {
                        // getCell returns null for a cell that was never written. A non-id column
                        // then fails inside the try below and is skipped.
                        Cell currentCell = currentRow.getCell(col);
                        if (metaProp == null) {
                            col += 1;
                            continue;
                        }
                        
                        try {
                            // The id column is matched case-insensitively. A blank or missing id
                            // ends the row early, and the node is then not added.
                            if (metaProp.getName().toLowerCase().equals("id")) {
                                String id = null;
                                if (currentCell == null) {
                                    emptyLine = true;
                                    break;
                                } else if (currentCell.getCellTypeEnum() == CellType.FORMULA) {
                                    // Formula ids are evaluated to their result, unlike other
                                    // formula cells, which keep the formula text.
                                    CellValue cellValue = evaluator.evaluate(currentCell);
                                    if (cellValue.getCellTypeEnum() == CellType.NUMERIC) {
                                        // A number reads as in a numeric id cell: 42 gives "42.0".
                                        id = String.valueOf(cellValue.getNumberValue());
                                    } else if (cellValue.getStringValue().trim().isEmpty()) {
                                        emptyLine = true;
                                        break;
                                    } else {
                                        id = cellValue.getStringValue();
                                    }
                                } else {
                                    // A blank cell reads as an empty string here and ends the row.
                                    id = readCell(currentCell).toString();
                                    if (id == null || id.trim().isEmpty()) {
                                        emptyLine = true;
                                        break;
                                    }
                                }
                                node.setId(id);
                            } else if (metaProp.getName().toLowerCase().equals("latitude")) {
                                if (metaNode.get().getGeolocation().isSetPoint()) {
                                    // Coordinates are stored as float, so a latitude like
                                    // 48.856613 keeps only about seven significant digits. A text
                                    // cell makes getNumericCellValue throw, and the catch skips
                                    // the column.
                                    createOrGetPoint(createOrGetGeolocalisation(node)).setLatitude((float) (currentCell.getNumericCellValue()));
                                } else if (metaNode.get().getGeolocation().isSetPredefinedShape()) {
                                    createOrGetPredefinedShape(createOrGetGeolocalisation(node)).getPoint()
                                            .setLatitude((float) (currentCell.getNumericCellValue()));
                                } else {
                                    throw new UncheckedException("Not implemented !!!");
                                }
                            } else if (metaProp.getName().toLowerCase().equals("longitude")) {
                                if (metaNode.get().getGeolocation().isSetPoint()) {
                                    createOrGetPoint(createOrGetGeolocalisation(node)).setLongitude((float) currentCell.getNumericCellValue());
                                } else if (metaNode.get().getGeolocation().isSetPredefinedShape()) {
                                    // Unlike latitude, this path reads item view 0 directly, so it
                                    // needs a latitude column earlier in the row to have created
                                    // the shape. Otherwise get(0) throws and the catch skips this
                                    // cell.
                                    createOrGetGeolocalisation(node).getItemView().get(0).getPredefinedShape().getPoint()
                                            .setLongitude((float) (currentCell.getNumericCellValue()));
                                } else {
                                    throw new UncheckedException("Not implemented !!!");
                                }
                            } else if (metaProp.getName().toLowerCase().equals("altitude")) {
                                if (metaNode.get().getGeolocation().isSetPoint()) {
                                    createOrGetPoint(createOrGetGeolocalisation(node)).setAltitude((float) currentCell.getNumericCellValue());
                                } else if (metaNode.get().getGeolocation().isSetPredefinedShape()) {
                                    createOrGetGeolocalisation(node).getItemView().get(0).getPredefinedShape().getPoint()
                                            .setAltitude((float) (currentCell.getNumericCellValue()));
                                } else {
                                    throw new UncheckedException("Not implemented !!!");
                                }
                            } else {
                                // Any other column, including a circle's radius, becomes a string
                                // property named after the metaproperty.
                                GJaxbProperty prop = createPropertyFromMetaProperty(metaProp, currentCell);
                                node.getProperty().add(prop);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            LOG.warn("Impossible to read cell correctly: " + currentCell);
                        }
                        
                        col += 1;
                    }
                    // Properties read before a blank id are dropped along with the node.
                    if (!emptyLine) {
                        res.get(category).getNode().add(node);
                    }
                }
                
            }
        }
    }
    
    /**
     * Numeric cells give a Double and formula cells give the formula text, not its result. Every
     * other type goes through getStringCellValue, which gives "" for a blank cell. A null cell
     * throws here, and callers catch that.
     */
    private Object readCell(Cell currentCell) {
        LOG.debug("currentCell = " + currentCell);
        LOG.debug("currentCell.getCellTypeEnum() = " + currentCell.getCellTypeEnum());
        if (currentCell.getCellTypeEnum() == CellType.NUMERIC) {
            return currentCell.getNumericCellValue();
        } else if (currentCell.getCellTypeEnum() == CellType.FORMULA) {
            LOG.debug("currentCell.getCellFormula() = " + currentCell.getCellFormula());
            return currentCell.getCellFormula();
        } else {
            return currentCell.getStringCellValue();
        }
    }
    
    /**
     * The property is created with a null value and then given the cell text: a numeric 3 becomes
     * "3.0", and a formula cell gives its formula text.
     */
    private GJaxbProperty createPropertyFromMetaProperty(GJaxbMetaProperty metaProp, Cell currentCell) {
        GJaxbProperty prop = GenericModelHelper.createProperty(metaProp.getName(), null);
        prop.setValue(readCell(currentCell).toString());
        return prop;
    }
    
    /**
     * Adds the geolocation only when missing, so the latitude, longitude and altitude columns of
     * one row share it.
     */
    private GJaxbNode.Geolocation createOrGetGeolocalisation(GJaxbNode node) {
        if (!node.isSetGeolocation()) {
            node.setGeolocation(new GJaxbNode.Geolocation());
        }
        return node.getGeolocation();
    }
    
    /**
     * Only the first item view is used, and it is made with a point when the list is empty. If
     * item view 0 already exists, its point is returned as it is.
     */
    private GJaxbPoint createOrGetPoint(GJaxbNode.Geolocation geo) {
        if (geo.getItemView().size() == 0) {
            GJaxbNode.Geolocation.ItemView iv = new GJaxbNode.Geolocation.ItemView();
            iv.setPoint(new GJaxbPoint());
            geo.getItemView().add(iv);
        }
        
        return geo.getItemView().get(0).getPoint();
    }
    
    /**
     * Same pattern as createOrGetPoint, but item view 0 is built holding a predefined shape that
     * has its own point.
     */
    private PredefinedShape createOrGetPredefinedShape(GJaxbNode.Geolocation geo) {
        if (geo.getItemView().size() == 0) {
            GJaxbNode.Geolocation.ItemView iv = new GJaxbNode.Geolocation.ItemView();
            iv.setPredefinedShape(new PredefinedShape());
            iv.getPredefinedShape().setPoint(new GJaxbPoint());
            geo.getItemView().add(iv);
        }
        
        return geo.getItemView().get(0).getPredefinedShape();
    }
    
    /**
     * Returns the header properties in column order, with null for a column whose header matches
     * nothing. "id" is matched case-insensitively and gets a TEXT property made here. Other names
     * must match a metaproperty exactly, including case.
     */
    private List<GJaxbMetaProperty> getOrderingProperties(Sheet sheet, GJaxbEffectiveConceptType metaNode) {
        List<GJaxbMetaProperty> orderingMetaProps = new ArrayList<GJaxbMetaProperty>();
        // the second row of the sheet holds the property names, data rows follow it
        int row = 1;
        Row currentRow = sheet.getRow(row);
        // A sheet without that row has no columns to read.
        Iterator<Cell> cellIterator = currentRow == null ? Collections.<Cell> emptyIterator() : currentRow.iterator();
        // Headers "id", "foo" (unknown) and "name" in columns 0 to 2: after id the list has size
        // 1, foo adds nothing, then name first pads index 1 with null, giving [id, null, name]. An
        // unknown last header adds nothing and leaves the list one entry shorter.
        while (cellIterator.hasNext()) {
            Cell currentCell = cellIterator.next();
            // The list index is the column index: a column with no header cell, or whose header
            // matches nothing, holds null.
            while (orderingMetaProps.size() < currentCell.getColumnIndex()) {
                orderingMetaProps.add(null);
            }
            // A numeric header cell makes getStringCellValue throw. That is not caught here, so it
            // ends the whole read.
            String propName = currentCell.getStringCellValue();
            LOG.debug("prop name: " + propName);
            if (propName.toLowerCase().equals("id")) {
                // The id metaproperty is made here rather than looked up, so an id column works
                // even when the concept declares none.
                orderingMetaProps.add(MetaModelHelper.createMetaProperty("id", GJaxbFormtypeType.TEXT, "Node"));
            } else {
                Optional<GJaxbMetaProperty> metaProp = findMetaProperty(propName, metaNode);
                if (metaProp.isPresent()) {
                    orderingMetaProps.add(metaProp.get());
                } else {
                    // Geolocation names are used only when no metaproperty of that name exists.
                    // A header name that matches nothing adds nothing here; the next column's
                    // header fills its place with null.
                    if (metaNode.isSetGeolocation() && metaNode.getGeolocation().isSetPoint()) {
                        if (propName.toLowerCase().equals("latitude")) {
                            orderingMetaProps.add(MetaModelHelper.createNumberProperty("latitude", "geolocalization", 0f, 0f, 0.00001f));
                        } else if (propName.toLowerCase().equals("longitude")) {
                            orderingMetaProps.add(MetaModelHelper.createNumberProperty("longitude", "geolocalization", 0f, 0f, 0.00001f));
                        } else if (propName.toLowerCase().equals("altitude")) {
                            orderingMetaProps.add(MetaModelHelper.createNumberProperty("altitude", "geolocalization", 0f, 0f, 0.00001f));
                        }
                    } else if (metaNode.isSetGeolocation() && metaNode.getGeolocation().isSetPredefinedShape()
                            && metaNode.getGeolocation().getPredefinedShape().isSetCircle()) {
                        if (propName.toLowerCase().equals("radius")) {
                            orderingMetaProps.add(MetaModelHelper.createNumberProperty("radius", "geolocalization", 0f, 0f, 0.00001f));
                        } else if (propName.toLowerCase().equals("latitude")) {
                            orderingMetaProps.add(MetaModelHelper.createNumberProperty("latitude", "geolocalization", 0f, 0f, 0.00001f));
                        } else if (propName.toLowerCase().equals("longitude")) {
                            orderingMetaProps.add(MetaModelHelper.createNumberProperty("longitude", "geolocalization", 0f, 0f, 0.00001f));
                        } else if (propName.toLowerCase().equals("altitude")) {
                            orderingMetaProps.add(MetaModelHelper.createNumberProperty("altitude", "geolocalization", 0f, 0f, 0.00001f));
                        }
                    } else {
                        // Any other geolocation, or none, leaves the header unmatched.
                        LOG.warn("Not implemented !!!");
                    }
                    
                }
            }
        }
        return orderingMetaProps;
    }
    
    /**
     * Exact, case-sensitive name match. findFirst keeps list order even on a parallel stream, so
     * the first declared match wins.
     */
    private Optional<GJaxbMetaProperty> findMetaProperty(String propName, GJaxbEffectiveConceptType metaNode) {
        return metaNode.getMetaProperty().parallelStream().filter((p) -> {
            return p.getName().equals(propName);
        }).findFirst();
    }
    
    /**
     * Compares only the local part of the concept's QName, so the namespace is ignored. The first
     * concept with that local name in the merged list is chosen.
     */
    private Optional<GJaxbEffectiveConceptType> findMetaNode(String conceptName) {
        return mm.getEffectiveConcept().parallelStream().filter((n) -> {
            return n.getType().getLocalPart().equals(conceptName);
        }).findFirst();
    }
    
}
