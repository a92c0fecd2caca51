<?xml version="1.0" encoding="UTF-8"?>
<!-- One segment's variables as a table a spreadsheet program opens: one row per variable. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="html" encoding="UTF-8"/>
	<xsl:variable name="id" select="/output/segment/@id"/>
	<xsl:variable name="seg" select="document(/output/report/@href)/report/run/segment[@segmentID = $id]"/>

	<xsl:template match="/">
		<html>
			<head><title><xsl:value-of select="$seg/@filename"/></title></head>
			<body>
				<table>
					<tr><th>Variable</th><th>Score</th></tr>
					<xsl:for-each select="$seg/variables/*">
						<tr><td><xsl:value-of select="name()"/></td><td><xsl:value-of select="."/></td></tr>
					</xsl:for-each>
				</table>
			</body>
		</html>
	</xsl:template>
</xsl:stylesheet>
