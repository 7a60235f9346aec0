/*
 * Event folder whose source class is AstridTaskSource, built from the class alone or from a source
 * instance.
 */
package jp.ne.tordavel.calpadc.model;

import sources.AstridTaskSource;

public class AstridTaskListFolder extends EventFolder {
	private static final long serialVersionUID = 1l;

	public AstridTaskListFolder() {
		super(AstridTaskSource.class);
	}

    public AstridTaskListFolder(AstridTaskSource astridTaskSource) {
        super(astridTaskSource);
    }
    
}
