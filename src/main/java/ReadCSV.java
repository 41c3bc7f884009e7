/*
 * Loads the communes and departements CSV files into MongoDB collections and derives per-region
 * summary collections from them with aggregation pipelines. Each parse method drops its
 * collection, inserts one document per data row after the header, and then writes the derived
 * collections through $out, so running it again replaces earlier results instead of adding to
 * them. MongoUtils.connect must have been called first.
 */
import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.bson.Document;

public class ReadCSV {
	
	//Lecture d'un fichier UTF-8, ';' entre les champs, en-tête compris
	private List<String[]> lire(String fichier){
		try {
			// Files.readAllLines decodes as UTF-8, and the whole file is held in memory; split
			// drops trailing empty fields, so a row ending in empty columns gives a shorter array.
			return Files.readAllLines(Paths.get(fichier)).stream().map(l -> l.split(";")).toList();
		} catch (IOException e) {
			// Wrapping the checked exception lets callers skip a throws clause while still failing
			// on a missing or unreadable file.
			throw new UncheckedIOException(e);
		}
	}
	
	//Communes : codeC;nomC;idR;population;nbImmigres;revenuMedian
	public void parseCommune(String fichier){
		DBCollection communes = MongoUtils.getDB().getCollection("communes");
		// Dropping first means a rerun on the same base replaces rows, where inserting the same
		// _id again would otherwise fail.
		communes.drop();
		List<String[]> lignes = lire(fichier);
		// subList(1, ...) skips the header; an empty file makes this throw, since subList(1, 0) is
		// out of range.
		for (String[] c : lignes.subList(1, lignes.size())){
			// The commune code becomes _id, so two rows with the same code make the second insert
			// fail; unparsable numbers throw NumberFormatException.
			communes.insert(new BasicDBObject("_id", c[0]).append("nomC", c[1])
					.append("idR", Integer.parseInt(c[2]))
					.append("population", Integer.parseInt(c[3]))
					.append("nbImmigres", Integer.parseInt(c[4]))
					.append("revenuMedian", Double.parseDouble(c[5])));
		}
		
		//Immigrés par région, pourcentage en fraction de la population
		communes.aggregate(Arrays.asList(
				new BasicDBObject("$group", new Document("_id", "$idR")
				.append("nbImmigres", new Document("$sum", "$nbImmigres"))
				.append("population", new Document("$sum", "$population"))),
				new BasicDBObject("$project", new Document("nbImmigres", 1)
				.append("poucentageImmigres", new Document("$divide", Arrays.asList("$nbImmigres", "$population")))),
				new BasicDBObject("$out", "immigrationregions")
				));
		
		//Revenu médian moyen des communes par région
		communes.aggregate(Arrays.asList(
				new BasicDBObject("$group", new Document("_id", "$idR").append("revenuMedian", new Document("$avg", "$revenuMedian"))),
				new BasicDBObject("$out", "revenuregions")
				));
	}
	
	//Départements : codeD;nomD;idR;nomR;ins;abs;vot;blc;nul;nbrNais;tauxChom puis une colonne par parti
	public void parseDepartement(String fichier){
		// Unlike parseCommune, idR stays a String here, so grouped region ids are strings.
		DBCollection departements = MongoUtils.getDB().getCollection("departements");
		departements.drop();
		List<String[]> lignes = lire(fichier);
		String[] entete = lignes.get(0);
		for (String[] d : lignes.subList(1, lignes.size())){
			BasicDBList liste = new BasicDBList();
			// Party names come from header columns 11 onward, so every data row needs at least as
			// many fields as the header or indexing throws.
			for (int i = 11; i < entete.length; i++){
				liste.add(new BasicDBObject("nomP", entete[i]).append("nbrV", Integer.parseInt(d[i])));
			}
			departements.insert(new BasicDBObject("_id", d[0]).append("nomD", d[1]).append("idR", d[2]).append("nomR", d[3])
					.append("ins", Integer.parseInt(d[4]))
					.append("abs", Integer.parseInt(d[5]))
					.append("vot", Integer.parseInt(d[6]))
					.append("blc", Integer.parseInt(d[7]))
					.append("nul", Integer.parseInt(d[8]))
					.append("nbrNais", Integer.parseInt(d[9]))
					.append("tauxChom", Double.parseDouble(d[10]))
					.append("liste", liste));
		}
		
		//Un seul document : toutes les régions avec leurs départements
		departements.aggregate(Arrays.asList(
				new BasicDBObject("$group", new Document("_id", "$idR").append("nomRegion", new Document("$first", "$nomR"))
				.append("departements", new Document("$push", "$_id"))),
				new BasicDBObject("$group", new Document("_id", null).append("regionsAvecDepartements", new Document("$push",
						new Document("_id", "$_id").append("nomRegion", "$nomRegion").append("departements", "$departements")))),
				new BasicDBObject("$out", "regionsavecdepartements")
				));
	}
}
