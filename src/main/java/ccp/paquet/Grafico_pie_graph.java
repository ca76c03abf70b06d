/*
 * Declares a public class with no fields, constructors or methods.
 */
package ccp.paquet;

public class Grafico_pie_graph {

}
