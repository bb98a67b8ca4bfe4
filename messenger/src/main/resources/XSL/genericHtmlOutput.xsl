<?xml version="1.0" encoding="UTF-8"?>
<!-- Generic HTML view of any XML document: each element with its attributes and text, indented by depth. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html" encoding="UTF-8" indent="yes"/>

  <xsl:template match="/">
    <html>
      <head><title><xsl:value-of select="name(*)"/></title></head>
      <body style="font-family: monospace">
        <xsl:apply-templates select="*"/>
      </body>
    </html>
  </xsl:template>

  <xsl:template match="*">
    <div style="margin-left: 1.5em">
      <b><xsl:value-of select="name()"/></b>
      <xsl:for-each select="@*">
        <xsl:text> </xsl:text><i><xsl:value-of select="name()"/></i>="<xsl:value-of select="."/>"
      </xsl:for-each>
      <xsl:for-each select="text()[normalize-space()]">
        <xsl:text> </xsl:text><xsl:value-of select="normalize-space(.)"/>
      </xsl:for-each>
      <xsl:apply-templates select="*"/>
    </div>
  </xsl:template>
</xsl:stylesheet>
