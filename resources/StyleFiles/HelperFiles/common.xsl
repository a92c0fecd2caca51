<?xml version="1.0" encoding="UTF-8"?>
<!-- Shared by the HTML report sheets: the page head with its styles. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:template name="head">
		<xsl:param name="title"/>
		<head>
			<title><xsl:value-of select="$title"/></title>
			<style type="text/css">
				body { font-family: sans-serif; font-size: 10pt; }
				table { border-collapse: collapse; }
				th, td { border: 1px solid #aaa; padding: 2px 6px; text-align: left; }
				td.n { text-align: right; }
				td.out { color: #c00; font-weight: bold; }
			</style>
		</head>
	</xsl:template>
</xsl:stylesheet>
